/*
 * Injects an MvpdSignInProviderFragment in two steps: the TigoBaseFragment injector handles
 * inherited fields, then presenter receives one MvpdSignInPresenter from mvpdProvider.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class MvpdSignInProviderFragmentInjector implements MembersInjector<MvpdSignInProviderFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<MvpdSignInPresenter> mvpdProvider;

  public MvpdSignInProviderFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert mvpdProvider != null;
    this.mvpdProvider = mvpdProvider;
  }

  @Override public void injectMembers(MvpdSignInProviderFragment instance) {
    // A null fragment throws a NullPointerException up front, leaving no partial assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base injection completes before presenter is assigned, and each injectMembers call triggers
    // exactly one get() on mvpdProvider.
    baseInjector.injectMembers(instance);
    instance.presenter = mvpdProvider.get();
  }

  public static MembersInjector<MvpdSignInProviderFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    return new MvpdSignInProviderFragmentInjector(baseInjector, mvpdProvider);
  }
}
