/*
 * Injects a StandingsFragment by running the TigoBaseFragment injector, then assigning presenter
 * from the EntryListPresenter provider.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.EntryListPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class StandingsFragmentInjector implements MembersInjector<StandingsFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<EntryListPresenter> standingsProvider;

  public StandingsFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<EntryListPresenter> standingsProvider) {
    // Each argument is asserted non-null, which takes effect only with assertions enabled; without
    // them, the null reaches injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert standingsProvider != null;
    this.standingsProvider = standingsProvider;
  }

  @Override public void injectMembers(StandingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are injected before presenter, and standingsProvider.get() is invoked once
    // for each injectMembers call.
    baseInjector.injectMembers(instance);
    instance.presenter = standingsProvider.get();
  }

  /**
   * Forwards both providers to the constructor.
   */
  public static MembersInjector<StandingsFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<EntryListPresenter> standingsProvider) {
    return new StandingsFragmentInjector(baseInjector, standingsProvider);
  }
}
