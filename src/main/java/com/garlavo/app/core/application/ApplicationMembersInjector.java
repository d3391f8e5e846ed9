/*
 * Fills in the fields of an NMTBaseApplication. It runs the inherited BaseApplication members
 * through the base injector first, then sets the apiManager field from the supplied provider.
 * DaggerApplicationComponent builds it through create and calls it from inject.
 */
package com.garlavo.app.core.application;

import dagger.MembersInjector;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.engine.application.BaseApplication;

import javax.inject.Provider;

public final class ApplicationMembersInjector implements MembersInjector<NMTBaseApplication> {
  private final MembersInjector<BaseApplication> baseInjector;
  private final Provider<APIManager> apiManagerProvider;

  public ApplicationMembersInjector(
      MembersInjector<BaseApplication> baseInjector, Provider<APIManager> apiManagerProvider) {
    // These assert checks run only when assertions are enabled; otherwise a null argument is
    // stored and fails later at injection.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public void injectMembers(NMTBaseApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.apiManager = apiManagerProvider.get();
  }

  public static MembersInjector<NMTBaseApplication> create(
      MembersInjector<BaseApplication> baseInjector, Provider<APIManager> apiManagerProvider) {
    return new ApplicationMembersInjector(baseInjector, apiManagerProvider);
  }
}
