package com.garlavo.app.core.mapper;

import b.a_2;
import b.b_2;

/**
 * Each get call builds a new ProgramConverter and injects it before returning it.
 */
public final class ProgramProvider implements a_2<ProgramConverter> {
  private final b_2<ProgramConverter> membersInjector;

  public ProgramProvider(b_2<ProgramConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public ProgramConverter get() {
    ProgramConverter instance = new ProgramConverter();
    membersInjector.a(instance);
    return instance;
  }

  public static a_2<ProgramConverter> create(
      b_2<ProgramConverter> membersInjector) {
    return new ProgramProvider(membersInjector);
  }
}
