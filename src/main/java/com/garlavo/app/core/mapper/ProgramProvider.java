/*
 * Dagger factory that returns a new ProgramConverter on each get, injected with its date parser
 * and image path builder before it is handed out.
 */
package com.garlavo.app.core.mapper;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class ProgramProvider implements Factory<ProgramConverter> {
  private final MembersInjector<ProgramConverter> membersInjector;

  public ProgramProvider(MembersInjector<ProgramConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public ProgramConverter get() {
    // An instance built with new elsewhere lacks these helpers and fails on any non-null program.
    ProgramConverter instance = new ProgramConverter();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<ProgramConverter> create(
      MembersInjector<ProgramConverter> membersInjector) {
    return new ProgramProvider(membersInjector);
  }
}
