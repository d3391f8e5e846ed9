package com.garlavo.app.core.mapper;

import b.a_2;
import b.b_2;

/**
 * Each get call builds and injects a new DynamicLeadConverter; nothing is cached.
 */
public final class DynamicLeadProvider implements a_2<DynamicLeadConverter> {
  private final b_2<DynamicLeadConverter> membersInjector;

  public DynamicLeadProvider(b_2<DynamicLeadConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public DynamicLeadConverter get() {
    DynamicLeadConverter instance = new DynamicLeadConverter();
    membersInjector.a(instance);
    return instance;
  }

  public static a_2<DynamicLeadConverter> create(
      b_2<DynamicLeadConverter> membersInjector) {
    return new DynamicLeadProvider(membersInjector);
  }
}
