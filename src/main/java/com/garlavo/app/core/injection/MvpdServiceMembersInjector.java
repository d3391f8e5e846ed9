/*
 * Fills MvpdService's package-private apiManager field from a Provider, asking the Provider anew
 * on each injectMembers call, so whether instances share one APIManager depends on how the
 * Provider is bound.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MvpdServiceMembersInjector implements MembersInjector<MvpdService> {
  private final Provider<APIManager> apiManagerProvider;

  public MvpdServiceMembersInjector(Provider<APIManager> apiManagerProvider) {
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public void injectMembers(MvpdService instance) {
    // A null target fails here with a clear message instead of at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
  }

  public static MembersInjector<MvpdService> create(Provider<APIManager> apiManagerProvider) {
    return new MvpdServiceMembersInjector(apiManagerProvider);
  }
}
