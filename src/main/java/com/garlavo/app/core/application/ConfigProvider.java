package com.garlavo.app.core.application;

import com.garlavo.common.image.ImageFetcher;

/**
 * Returns the ImageFetcher singleton from the module, despite its name.
 */
public final class ConfigProvider implements b.a_2 {
  private final ApplicationModule module;

  public ConfigProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provideImageFetcher();
  }

  public ImageFetcher provideImageFetcher() {
    return module.getCommonManager();
  }
}
