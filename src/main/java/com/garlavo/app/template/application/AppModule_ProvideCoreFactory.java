/*
 * Supplies DateFormatter by handing a DateLabelFormatter from the provider to
 * AppModule.provideDateFormatter, which returns it as the interface.
 */
package com.garlavo.app.template.application;

import dagger.internal.Factory;

import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.template.util.DateLabelFormatter;

import javax.inject.Provider;

/**
 * A factory for constructing DateFormatter instances.
 */
public final class AppModule_ProvideCoreFactory implements Factory<DateFormatter> {
  private final AppModule module;
  private final Provider<DateLabelFormatter> provider;

  @Override
  public DateFormatter get() {
    return newInstance();
  }

  public AppModule_ProvideCoreFactory(AppModule module, Provider<DateLabelFormatter> provider) {
    assert module != null;
    this.module = module;
    assert provider != null;
    this.provider = provider;
  }

  /**
   * Asks the provider afresh on each call and caches nothing itself, so whether instances are
   * shared depends on the provider.
   */
  public DateFormatter newInstance() {
    return module.provideDateFormatter(provider.get());
  }
}
