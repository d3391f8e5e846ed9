/*
 * Dagger members injector for StandingHolder: create wraps a provider, and injectMembers sets the
 * holder's presenter field from provider.get() on each call. A null holder is rejected with
 * NullPointerException.
 */
package com.garlavo.app.template.ui.holder;

import com.garlavo.app.template.util.ImageUrlBuilder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StandingHolderMembersInjector implements MembersInjector<StandingHolder> {
  private final Provider<ImageUrlBuilder> presenterProvider;

  public StandingHolderMembersInjector(Provider<ImageUrlBuilder> presenterProvider) {
    // The assert is checked only when JVM assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(StandingHolder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<StandingHolder> create(
      Provider<ImageUrlBuilder> presenterProvider) {
    return new StandingHolderMembersInjector(presenterProvider);
  }
}
