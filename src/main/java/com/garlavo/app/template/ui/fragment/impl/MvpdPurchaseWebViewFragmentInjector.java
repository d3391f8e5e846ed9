/*
 * Sets up an MvpdPurchaseWebViewFragment by applying the TigoBaseFragment injector, then assigning
 * presenter from an MvpdSignInPresenter provider. The sign-in fragments in this package receive
 * the same type of dependency.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class MvpdPurchaseWebViewFragmentInjector implements MembersInjector<MvpdPurchaseWebViewFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<MvpdSignInPresenter> mvpdProvider;

  public MvpdPurchaseWebViewFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert mvpdProvider != null;
    this.mvpdProvider = mvpdProvider;
  }

  @Override public void injectMembers(MvpdPurchaseWebViewFragment instance) {
    // Rejecting null here throws a NullPointerException with a fixed message before any provider
    // is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // get() is called once per injection, so whether this presenter is shared with other fragments
    // depends on how mvpdProvider is bound.
    instance.presenter = mvpdProvider.get();
  }

  public static MembersInjector<MvpdPurchaseWebViewFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    return new MvpdPurchaseWebViewFragmentInjector(baseInjector, mvpdProvider);
  }
}
