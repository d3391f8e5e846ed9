/*
 * Dagger factory that returns a fresh TeamConverter on each get, built with its package-private
 * constructor and injected before it is returned.
 */
package com.garlavo.app.core.mapper;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class TeamProvider implements Factory<TeamConverter> {
  private final MembersInjector<TeamConverter> membersInjector;

  public TeamProvider(MembersInjector<TeamConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public TeamConverter get() {
    TeamConverter instance = new TeamConverter();
    // convert dereferences the injected image builder, so this call must run before the converter
    // is used.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<TeamConverter> create(MembersInjector<TeamConverter> membersInjector) {
    return new TeamProvider(membersInjector);
  }
}
