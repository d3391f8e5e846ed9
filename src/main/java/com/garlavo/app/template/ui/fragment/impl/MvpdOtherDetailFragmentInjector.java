/*
 * Injects an MvpdOtherDetailFragment. Base fields come from the TigoBaseFragment injector, then
 * presenter is set to the MvpdSignInPresenter returned by mvpdProvider.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class MvpdOtherDetailFragmentInjector implements MembersInjector<MvpdOtherDetailFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<MvpdSignInPresenter> mvpdProvider;

  public MvpdOtherDetailFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    // These assertion checks guard construction only when the JVM runs with assertions on;
    // otherwise a null is stored as-is.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert mvpdProvider != null;
    this.mvpdProvider = mvpdProvider;
  }

  @Override public void injectMembers(MvpdOtherDetailFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector runs before presenter is set, so the fragment's inherited state is ready
    // first. The provider is queried anew on each call.
    baseInjector.injectMembers(instance);
    instance.presenter = mvpdProvider.get();
  }

  public static MembersInjector<MvpdOtherDetailFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    return new MvpdOtherDetailFragmentInjector(baseInjector, mvpdProvider);
  }
}
