/*
 * Injects a HighlightsMasterFragment. The TigoBaseMasterFragment injector fills inherited fields,
 * then contentLoader receives whatever the ListLoader provider returns at that moment.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.core.loader.ListLoader;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import javax.inject.Provider;

public final class HighlightsMasterFragmentInjector implements MembersInjector<HighlightsMasterFragment> {
  private final MembersInjector<TigoBaseMasterFragment> baseInjector;
  private final Provider<ListLoader> configProvider;

  public HighlightsMasterFragmentInjector(
      MembersInjector<TigoBaseMasterFragment> baseInjector,
      Provider<ListLoader> configProvider) {
    // Checked only with assertions enabled; without them a null argument is kept and breaks
    // injectMembers later.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override public void injectMembers(HighlightsMasterFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are filled before contentLoader, so the fragment is populated from the top
    // of its hierarchy down.
    baseInjector.injectMembers(instance);
    instance.contentLoader = configProvider.get();
  }

  public static MembersInjector<HighlightsMasterFragment> create(
      MembersInjector<TigoBaseMasterFragment> baseInjector,
      Provider<ListLoader> configProvider) {
    return new HighlightsMasterFragmentInjector(baseInjector, configProvider);
  }
}
