/*
 * Injects a StandingsMasterFragment. The TigoBaseMasterFragment injector handles the master base
 * class, then presenter is set to a LeaguesPresenter from standingsProvider.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.LeaguesPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import javax.inject.Provider;

public final class StandingsMasterFragmentInjector implements MembersInjector<StandingsMasterFragment> {
  private final MembersInjector<TigoBaseMasterFragment> baseInjector;
  private final Provider<LeaguesPresenter> standingsProvider;

  public StandingsMasterFragmentInjector(
      MembersInjector<TigoBaseMasterFragment> baseInjector,
      Provider<LeaguesPresenter> standingsProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert standingsProvider != null;
    this.standingsProvider = standingsProvider;
  }

  @Override public void injectMembers(StandingsMasterFragment instance) {
    // Throws a NullPointerException for a null fragment before touching either dependency.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // This is the same LeaguesPresenter type that ScheduleMasterFragmentInjector supplies. Whether
    // both receive the same object is decided by the provider bindings.
    instance.presenter = standingsProvider.get();
  }

  /**
   * Forwards to the constructor, whose assertions are the only checks on these arguments.
   */
  public static MembersInjector<StandingsMasterFragment> create(
      MembersInjector<TigoBaseMasterFragment> baseInjector,
      Provider<LeaguesPresenter> standingsProvider) {
    return new StandingsMasterFragmentInjector(baseInjector, standingsProvider);
  }
}
