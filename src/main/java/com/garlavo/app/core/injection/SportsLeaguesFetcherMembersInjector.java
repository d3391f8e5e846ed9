/*
 * Assigns SportsLeaguesFetcher's package-private apiManager from the Provider, calling
 * Provider.get() once for each injectMembers call.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SportsLeaguesFetcherMembersInjector implements MembersInjector<SportsLeaguesFetcher> {
  private final Provider<APIManager> apiManagerProvider;

  public SportsLeaguesFetcherMembersInjector(Provider<APIManager> apiManagerProvider) {
    // Asserted only when assertions are enabled; a null Provider otherwise fails at the first
    // injectMembers.
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public void injectMembers(SportsLeaguesFetcher instance) {
    // Null targets are rejected with a message before the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
  }

  public static MembersInjector<SportsLeaguesFetcher> create(
      Provider<APIManager> apiManagerProvider) {
    return new SportsLeaguesFetcherMembersInjector(apiManagerProvider);
  }
}
