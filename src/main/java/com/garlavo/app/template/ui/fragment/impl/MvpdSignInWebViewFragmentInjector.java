/*
 * Injects an MvpdSignInWebViewFragment. After the TigoBaseFragment injector runs, presenter is
 * assigned whatever mvpdProvider.get() returns on that call.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class MvpdSignInWebViewFragmentInjector implements MembersInjector<MvpdSignInWebViewFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<MvpdSignInPresenter> mvpdProvider;

  public MvpdSignInWebViewFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    // The asserts run only when assertions are enabled. Otherwise a null baseInjector or
    // mvpdProvider is accepted here, and the NullPointerException appears at the first injection
    // instead.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert mvpdProvider != null;
    this.mvpdProvider = mvpdProvider;
  }

  @Override public void injectMembers(MvpdSignInWebViewFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.presenter = mvpdProvider.get();
  }

  /**
   * Static factory that forwards both arguments to the constructor and returns the result.
   */
  public static MembersInjector<MvpdSignInWebViewFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<MvpdSignInPresenter> mvpdProvider) {
    return new MvpdSignInWebViewFragmentInjector(baseInjector, mvpdProvider);
  }
}
