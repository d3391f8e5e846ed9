/*
 * Builds APIManager instances for the dependency injection library: get creates one with the
 * no-argument constructor, then has the stored members injector fill its injected fields before
 * returning it.
 */
package com.garlavo.app.core.application.manager.impl;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class APIManager$$Factory implements Factory<APIManager> {
  private final MembersInjector<APIManager> membersInjector;

  public APIManager$$Factory(MembersInjector<APIManager> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public APIManager get() {
    APIManager instance = new APIManager();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<APIManager> create(MembersInjector<APIManager> membersInjector) {
    return new APIManager$$Factory(membersInjector);
  }
}
