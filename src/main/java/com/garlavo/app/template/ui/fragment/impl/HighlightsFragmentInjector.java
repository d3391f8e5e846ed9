/*
 * Injects a HighlightsFragment by first delegating to the TigoBaseFragment injector, then setting
 * contentLoader from a ListLoader provider that is queried once per injectMembers call.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.core.loader.ListLoader;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class HighlightsFragmentInjector implements MembersInjector<HighlightsFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<ListLoader> configProvider;

  public HighlightsFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<ListLoader> configProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override public void injectMembers(HighlightsFragment instance) {
    // A null target fails fast with a NullPointerException before the base injector or the
    // provider is touched, so nothing is half-injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.contentLoader = configProvider.get();
  }

  /**
   * Factory that simply forwards both arguments to the constructor.
   */
  public static MembersInjector<HighlightsFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<ListLoader> configProvider) {
    return new HighlightsFragmentInjector(baseInjector, configProvider);
  }
}
