/*
 * A Dagger factory that builds a new DeviceLinkService on each get() call and sets its apiManager
 * field from the provider.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates DeviceLinkService instances with their apiManager set from the provider.
 */
public final class DeviceLinkServiceFactory implements Factory<DeviceLinkService> {
  private final Provider<APIManager> apiManagerProvider;

  public DeviceLinkServiceFactory(Provider<APIManager> apiManagerProvider) {
    // The assert runs only with assertions enabled; otherwise a null provider fails later, in
    // get().
    assert apiManagerProvider != null;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public DeviceLinkService get() {
    DeviceLinkService instance = new DeviceLinkService();
    // Set after construction, so DeviceLinkService's constructor cannot use apiManager.
    instance.apiManager = apiManagerProvider.get();
    return instance;
  }

  public static Factory<DeviceLinkService> create(Provider<APIManager> apiManagerProvider) {
    return new DeviceLinkServiceFactory(apiManagerProvider);
  }
}
