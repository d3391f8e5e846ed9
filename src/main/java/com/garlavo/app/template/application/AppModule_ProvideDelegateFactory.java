/*
 * Supplies ImagePathBuilder by passing an ImageUrlBuilder from the provider through
 * AppModule.provideImagePathBuilder, which returns it unchanged.
 */
package com.garlavo.app.template.application;

import dagger.internal.Factory;

import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.template.util.ImageUrlBuilder;

import javax.inject.Provider;

/**
 * A factory for constructing ImagePathBuilder instances.
 */
public final class AppModule_ProvideDelegateFactory implements Factory<ImagePathBuilder> {
  private final AppModule module;
  private final Provider<ImageUrlBuilder> provider;

  @Override
  public ImagePathBuilder get() {
    return newInstance();
  }

  public AppModule_ProvideDelegateFactory(AppModule module, Provider<ImageUrlBuilder> provider) {
    assert module != null;
    this.module = module;
    assert provider != null;
    this.provider = provider;
  }

  /**
   * Queries the provider on every call and caches nothing here; the constructor's asserts only run
   * when assertions are enabled.
   */
  public ImagePathBuilder newInstance() {
    return module.provideImagePathBuilder(provider.get());
  }
}
