/*
 * Creates a new SportsLeaguesFetcher per get() and injects its apiManager through the
 * MembersInjector before returning it.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class SportsLeaguesFetcherFactory implements Factory<SportsLeaguesFetcher> {
  private final MembersInjector<SportsLeaguesFetcher> injector;

  public SportsLeaguesFetcherFactory(MembersInjector<SportsLeaguesFetcher> injector) {
    // Enforced only with assertions enabled; a null injector otherwise throws NullPointerException
    // in get().
    assert injector != null;
    this.injector = injector;
  }

  @Override
  public SportsLeaguesFetcher get() {
    SportsLeaguesFetcher instance = new SportsLeaguesFetcher();
    injector.injectMembers(instance);
    return instance;
  }

  public static Factory<SportsLeaguesFetcher> create(
      MembersInjector<SportsLeaguesFetcher> injector) {
    return new SportsLeaguesFetcherFactory(injector);
  }
}
