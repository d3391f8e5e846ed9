/*
 * Injects a SlientLoginFragment. The TigoBaseFragment injector fills inherited fields, then
 * presenter receives the MvpdSignInPresenter that mvpdProvider returns.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class SlientLoginFragmentInjector implements MembersInjector<SlientLoginFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<MvpdSignInPresenter> mvpdProvider;

  public SlientLoginFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert mvpdProvider != null;
    this.mvpdProvider = mvpdProvider;
  }

  @Override public void injectMembers(SlientLoginFragment instance) {
    // A null instance throws a NullPointerException immediately, so neither the base injector nor
    // the provider sees it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // Several injectors in this package set the same presenter type. Whether they share one
    // instance depends on the provider's binding, not on this class.
    instance.presenter = mvpdProvider.get();
  }

  public static MembersInjector<SlientLoginFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    return new SlientLoginFragmentInjector(baseInjector, mvpdProvider);
  }
}
