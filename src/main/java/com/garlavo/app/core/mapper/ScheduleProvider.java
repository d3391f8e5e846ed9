package com.garlavo.app.core.mapper;

import b.a_2;
import b.b_2;

/**
 * Builds and injects a new ScheduleConverter on every get call.
 */
public final class ScheduleProvider implements a_2<ScheduleConverter> {
  private final b_2<ScheduleConverter> membersInjector;

  public ScheduleProvider(b_2<ScheduleConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public ScheduleConverter get() {
    ScheduleConverter instance = new ScheduleConverter();
    membersInjector.a(instance);
    return instance;
  }

  public static a_2<ScheduleConverter> create(
      b_2<ScheduleConverter> membersInjector) {
    return new ScheduleProvider(membersInjector);
  }
}
