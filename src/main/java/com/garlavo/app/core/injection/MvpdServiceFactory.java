/*
 * Builds a new MvpdService on every get() call and has the MembersInjector fill its fields before
 * handing it out, so no instance leaves with its fields unset.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class MvpdServiceFactory implements Factory<MvpdService> {
  private final MembersInjector<MvpdService> injector;

  public MvpdServiceFactory(MembersInjector<MvpdService> injector) {
    assert injector != null;
    this.injector = injector;
  }

  @Override
  public MvpdService get() {
    MvpdService instance = new MvpdService();
    injector.injectMembers(instance);
    return instance;
  }

  public static Factory<MvpdService> create(MembersInjector<MvpdService> injector) {
    return new MvpdServiceFactory(injector);
  }
}
