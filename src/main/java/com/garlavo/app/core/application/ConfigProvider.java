/*
 * Factory that supplies the ImageFetcher singleton. It asks ApplicationModule.getCommonManager on
 * every get() and keeps no cached copy of its own.
 */
package com.garlavo.app.core.application;

import dagger.internal.Factory;

import com.garlavo.common.image.ImageFetcher;

public final class ConfigProvider implements Factory<ImageFetcher> {
  private final ApplicationModule module;

  public ConfigProvider(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ImageFetcher get() {
    return provideImageFetcher();
  }

  public ImageFetcher provideImageFetcher() {
    return module.getCommonManager();
  }
}
