/*
 * Dagger factory that creates a GameConverter with its package-private constructor and runs the
 * members injector on it before returning, giving a fresh converter on each get.
 */
package com.garlavo.app.core.mapper;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class GameProvider implements Factory<GameConverter> {
  private final MembersInjector<GameConverter> membersInjector;

  public GameProvider(MembersInjector<GameConverter> membersInjector) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override public GameConverter get() {
    GameConverter instance = new GameConverter();
    // Without this call the converter's helper fields would stay null.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<GameConverter> create(MembersInjector<GameConverter> membersInjector) {
    return new GameProvider(membersInjector);
  }
}
