/*
 * A Dagger factory that builds a new AccountLinkLoader on each get() call and sets its
 * accountService field from the provider.
 */
package com.garlavo.app.core.loader;

import com.garlavo.app.core.injection.DeviceLinkService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates AccountLinkLoader instances with their accountService set from the provider.
 */
public final class AccountLinkLoaderFactory implements Factory<AccountLinkLoader> {
  private final Provider<DeviceLinkService> accountServiceProvider;

  public AccountLinkLoaderFactory(Provider<DeviceLinkService> accountServiceProvider) {
    // Checked only when assertions are enabled; a null provider otherwise fails in get().
    assert accountServiceProvider != null;
    this.accountServiceProvider = accountServiceProvider;
  }

  @Override
  public AccountLinkLoader get() {
    AccountLinkLoader instance = new AccountLinkLoader();
    // Assigned after the constructor has run, so AccountLinkLoader's constructor sees
    // accountService as null.
    instance.accountService = accountServiceProvider.get();
    return instance;
  }

  public static Factory<AccountLinkLoader> create(Provider<DeviceLinkService> accountServiceProvider) {
    return new AccountLinkLoaderFactory(accountServiceProvider);
  }
}
