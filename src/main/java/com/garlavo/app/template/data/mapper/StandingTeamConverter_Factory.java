/*
 * Creates StandingTeamConverter objects: every get constructs a new converter and passes it to the
 * members injector before returning it.
 */
package com.garlavo.app.template.data.mapper;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * A factory for constructing StandingTeamConverter instances.
 */
public final class StandingTeamConverter_Factory implements Factory<StandingTeamConverter> {
  private final MembersInjector<StandingTeamConverter> membersInjector;

  @Override
  public StandingTeamConverter get() {
    return newInstance();
  }

  public StandingTeamConverter_Factory(MembersInjector<StandingTeamConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  public StandingTeamConverter newInstance() {
    StandingTeamConverter instance = new StandingTeamConverter();
    // Injection runs before the instance is returned, so callers never receive one that was not
    // passed through the injector.
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Static entry point that wraps the injector in a new factory.
   */
  public static Factory<StandingTeamConverter> create(MembersInjector<StandingTeamConverter> membersInjector) {
    return new StandingTeamConverter_Factory(membersInjector);
  }
}
