/*
 * Factory that hands out the ConfigManager singleton through ApplicationModule.getEngineManager,
 * looked up again on every get() call.
 */
package com.garlavo.app.core.application;

import dagger.internal.Factory;

import com.garlavo.engine.application.config2.ConfigManager;

public final class ManagerProvider implements Factory<ConfigManager> {
  private final ApplicationModule module;

  public ManagerProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ConfigManager get() {
    return provideConfigManager();
  }

  public ConfigManager provideConfigManager() {
    return module.getEngineManager();
  }
}
