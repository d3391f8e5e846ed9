package com.garlavo.app.core.application;

import com.garlavo.common.image.LoadTicket;

/**
 * Returns null except during an injectWith call.
 */
public final class ListenerProvider implements b.a_2 {
  private final ApplicationModule module;

  public ListenerProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provideListener();
  }

  public LoadTicket provideListener() {
    return module.getListener();
  }
}
