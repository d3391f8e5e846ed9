/*
 * Dagger factory that constructs a DynamicLeadConverter through its package-private constructor
 * and injects it; convert depends on this injection having run.
 */
package com.garlavo.app.core.mapper;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class DynamicLeadProvider implements Factory<DynamicLeadConverter> {
  private final MembersInjector<DynamicLeadConverter> membersInjector;

  public DynamicLeadProvider(MembersInjector<DynamicLeadConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public DynamicLeadConverter get() {
    // The constructor is package-private, so this factory has to stay in the converter's package.
    DynamicLeadConverter instance = new DynamicLeadConverter();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<DynamicLeadConverter> create(
      MembersInjector<DynamicLeadConverter> membersInjector) {
    return new DynamicLeadProvider(membersInjector);
  }
}
