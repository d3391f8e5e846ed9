/*
 * Injects a ScheduleMasterFragment using a TigoBaseFragment base injector, then sets leagueLoader
 * to the LeaguesPresenter returned by scheduleProvider.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.LeaguesPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class ScheduleMasterFragmentInjector implements MembersInjector<ScheduleMasterFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<LeaguesPresenter> scheduleProvider;

  public ScheduleMasterFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<LeaguesPresenter> scheduleProvider) {
    // Assertions guard these arguments only when enabled at runtime; otherwise a null is stored
    // and surfaces in injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert scheduleProvider != null;
    this.scheduleProvider = scheduleProvider;
  }

  @Override public void injectMembers(ScheduleMasterFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // The provider is asked once per call, after the base injector, so inherited fields are set
    // before leagueLoader.
    instance.leagueLoader = scheduleProvider.get();
  }

  public static MembersInjector<ScheduleMasterFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<LeaguesPresenter> scheduleProvider) {
    return new ScheduleMasterFragmentInjector(baseInjector, scheduleProvider);
  }
}
