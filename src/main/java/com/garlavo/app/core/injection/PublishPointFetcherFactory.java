/*
 * Creates a fresh PublishPointFetcher for each get() and runs the MembersInjector on it, so every
 * returned fetcher already has apiManager set.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class PublishPointFetcherFactory implements Factory<PublishPointFetcher> {
  private final MembersInjector<PublishPointFetcher> injector;

  public PublishPointFetcherFactory(MembersInjector<PublishPointFetcher> injector) {
    // This check runs only when Java assertions are enabled; otherwise a null injector shows up as
    // a NullPointerException in get().
    assert injector != null;
    this.injector = injector;
  }

  @Override
  public PublishPointFetcher get() {
    PublishPointFetcher instance = new PublishPointFetcher();
    injector.injectMembers(instance);
    return instance;
  }

  public static Factory<PublishPointFetcher> create(
      MembersInjector<PublishPointFetcher> injector) {
    return new PublishPointFetcherFactory(injector);
  }
}
