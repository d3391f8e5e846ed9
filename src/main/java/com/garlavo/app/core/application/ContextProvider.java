package com.garlavo.app.core.application;

import android.content.Context;

/**
 * Returns the context the module was built with.
 */
public final class ContextProvider implements b.a_2 {
  private final ApplicationModule module;

  public ContextProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provideContext();
  }

  public Context provideContext() {
    return module.getContext();
  }
}
