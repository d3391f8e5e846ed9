/*
 * Factory that returns the application context held by ApplicationModule, read again on every
 * get() call.
 */
package com.garlavo.app.core.application;

import dagger.internal.Factory;

import android.content.Context;

public final class ContextProvider implements Factory<Context> {
  private final ApplicationModule module;

  public ContextProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext();
  }

  public Context provideContext() {
    return module.getContext();
  }
}
