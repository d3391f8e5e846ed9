/*
 * Sets PublishPointFetcher's package-private apiManager from the Provider, calling Provider.get()
 * once per injectMembers call.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PublishPointFetcherMembersInjector implements MembersInjector<PublishPointFetcher> {
  private final Provider<APIManager> apiManagerProvider;

  public PublishPointFetcherMembersInjector(Provider<APIManager> apiManagerProvider) {
    // Asserted only when assertions are enabled; a null Provider otherwise fails at the first
    // injectMembers.
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public void injectMembers(PublishPointFetcher instance) {
    // Rejects a null target up front with a message rather than failing at the assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
  }

  public static MembersInjector<PublishPointFetcher> create(
      Provider<APIManager> apiManagerProvider) {
    return new PublishPointFetcherMembersInjector(apiManagerProvider);
  }
}
