/*
 * Factory that asks ApplicationModule for a logger named after the current app name each time
 * get() is called.
 */
package com.garlavo.app.core.application;

import dagger.internal.Factory;

import org.slf4j.Logger;

public final class LoggerProvider implements Factory<Logger> {
  private final ApplicationModule module;

  public LoggerProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Logger get() {
    return provideLogger();
  }

  public Logger provideLogger() {
    return module.getLogger();
  }
}
