package com.garlavo.app.core.mapper;

import b.a_2;
import b.b_2;

/**
 * Each get call builds a new GameConverter and injects it before returning it.
 */
public final class GameProvider implements a_2<GameConverter> {
  private final b_2<GameConverter> membersInjector;

  public GameProvider(b_2<GameConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public GameConverter get() {
    GameConverter instance = new GameConverter();
    membersInjector.a(instance);
    return instance;
  }

  public static a_2<GameConverter> create(b_2<GameConverter> membersInjector) {
    return new GameProvider(membersInjector);
  }
}
