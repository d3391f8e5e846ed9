/*
 * Dagger factory that constructs a ScheduleConverter with its package-private constructor, injects
 * its formatter, parser and game converter, and returns a new instance on each get.
 */
package com.garlavo.app.core.mapper;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class ScheduleProvider implements Factory<ScheduleConverter> {
  private final MembersInjector<ScheduleConverter> membersInjector;

  public ScheduleProvider(MembersInjector<ScheduleConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public ScheduleConverter get() {
    ScheduleConverter instance = new ScheduleConverter();
    // Skipping this step would leave the helpers null and make convert fail on any non-null
    // response.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ScheduleConverter> create(
      MembersInjector<ScheduleConverter> membersInjector) {
    return new ScheduleProvider(membersInjector);
  }
}
