/*
 * Injects an MvpdSignInMasterFragment, whose base injector is typed for TigoBaseMasterFragment
 * rather than TigoBaseFragment. After the base injector runs, presenter is set from the
 * MvpdSignInPresenter provider.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import javax.inject.Provider;

public final class MvpdSignInMasterFragmentInjector implements MembersInjector<MvpdSignInMasterFragment> {
  private final MembersInjector<TigoBaseMasterFragment> baseInjector;
  private final Provider<MvpdSignInPresenter> mvpdProvider;

  public MvpdSignInMasterFragmentInjector(
      MembersInjector<TigoBaseMasterFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    // Enforced only with assertions enabled; with them disabled, a null provider passes through
    // and fails later in injectMembers.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert mvpdProvider != null;
    this.mvpdProvider = mvpdProvider;
  }

  @Override public void injectMembers(MvpdSignInMasterFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.presenter = mvpdProvider.get();
  }

  /**
   * Returns a new injector built from the same two arguments, in the same order.
   */
  public static MembersInjector<MvpdSignInMasterFragment> create(
      MembersInjector<TigoBaseMasterFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    return new MvpdSignInMasterFragmentInjector(baseInjector, mvpdProvider);
  }
}
