/*
 * A Dagger members injector for AccountForgotPasswordFragment. It runs the base fragment injector
 * first and then sets accountService from the provider, so the base fields are filled before the
 * subclass field. The provider is asked again on every injectMembers call.
 */
package com.garlavo.app.core.ui.fragment.impl;

import com.garlavo.app.core.loader.AccountLinkLoader;
import com.garlavo.app.core.ui.fragment.NMTBaseFragment;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Injects a AccountForgotPasswordFragment with an AccountLinkLoader, after the base fragment fields.
 */
public final class AccountForgotPasswordFragmentInjector implements MembersInjector<AccountForgotPasswordFragment> {
  private final MembersInjector<NMTBaseFragment> baseInjector;
  private final Provider<AccountLinkLoader> accountServiceProvider;

  public AccountForgotPasswordFragmentInjector(MembersInjector<NMTBaseFragment> baseInjector,
      Provider<AccountLinkLoader> accountServiceProvider) {
    // The asserts run only with assertions enabled; a null argument otherwise fails at the first
    // injectMembers call.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert accountServiceProvider != null;
    this.accountServiceProvider = accountServiceProvider;
  }

  @Override public void injectMembers(AccountForgotPasswordFragment instance) {
    if (instance == null) {
      // Rejects null before the base injector runs, so nothing is half injected.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields first, then the fragment's own field.
    baseInjector.injectMembers(instance);
    instance.accountService = accountServiceProvider.get();
  }

  public static MembersInjector<AccountForgotPasswordFragment> create(MembersInjector<NMTBaseFragment> baseInjector,
      Provider<AccountLinkLoader> accountServiceProvider) {
    return new AccountForgotPasswordFragmentInjector(baseInjector, accountServiceProvider);
  }
}
