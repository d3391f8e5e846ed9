package com.garlavo.app.core.application;

import org.slf4j.Logger;

/**
 * Looks the logger up by the current app name on every get.
 */
public final class LoggerProvider implements b.a_2 {
  private final ApplicationModule module;

  public LoggerProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provideLogger();
  }

  public Logger provideLogger() {
    return module.getLogger();
  }
}
