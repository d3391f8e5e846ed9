/*
 * Injects a HomeFragment with the TigoBaseFragment injector, then stores the HomePresenter
 * supplied by homeProvider in the field named loader.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.HomePresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class HomeFragmentInjector implements MembersInjector<HomeFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<HomePresenter> homeProvider;

  public HomeFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<HomePresenter> homeProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert homeProvider != null;
    this.homeProvider = homeProvider;
  }

  /**
   * Each call takes one get() from the provider. A null instance is rejected with a
   * NullPointerException before any injection happens.
   */
  @Override public void injectMembers(HomeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.loader = homeProvider.get();
  }

  /**
   * Forwards both arguments to the constructor and returns the injector.
   */
  public static MembersInjector<HomeFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<HomePresenter> homeProvider) {
    return new HomeFragmentInjector(baseInjector, homeProvider);
  }
}
