/*
 * Factory returning the module's current LoadTicket. NMTBaseApplication.injectWith sets it for the
 * length of one injection and then clears it to null.
 */
package com.garlavo.app.core.application;

import dagger.internal.Factory;

import com.garlavo.common.image.LoadTicket;

public final class ListenerProvider implements Factory<LoadTicket> {
  private final ApplicationModule module;

  public ListenerProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LoadTicket get() {
    return provideListener();
  }

  public LoadTicket provideListener() {
    return module.getListener();
  }
}
