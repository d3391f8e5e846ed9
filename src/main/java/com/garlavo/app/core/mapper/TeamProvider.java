package com.garlavo.app.core.mapper;

import b.a_2;
import b.b_2;

/**
 * Builds a new TeamConverter on each get call and injects it before returning it.
 */
public final class TeamProvider implements a_2<TeamConverter> {
  private final b_2<TeamConverter> membersInjector;

  public TeamProvider(b_2<TeamConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public TeamConverter get() {
    TeamConverter instance = new TeamConverter();
    membersInjector.a(instance);
    return instance;
  }

  public static a_2<TeamConverter> create(b_2<TeamConverter> membersInjector) {
    return new TeamProvider(membersInjector);
  }
}
