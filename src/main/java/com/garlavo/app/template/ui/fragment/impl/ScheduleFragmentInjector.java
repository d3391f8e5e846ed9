/*
 * Injects a ScheduleFragment by delegating inherited fields to the TigoBaseFragment injector, then
 * storing the SchedulePresenter from scheduleProvider in scheduleLoader.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.SchedulePresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class ScheduleFragmentInjector implements MembersInjector<ScheduleFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<SchedulePresenter> scheduleProvider;

  public ScheduleFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<SchedulePresenter> scheduleProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert scheduleProvider != null;
    this.scheduleProvider = scheduleProvider;
  }

  @Override public void injectMembers(ScheduleFragment instance) {
    // Fails fast on a null fragment with a NullPointerException, before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class injection comes before the subclass field, so the fragment is filled from its
    // superclass down. scheduleProvider.get() is called once per injection.
    baseInjector.injectMembers(instance);
    instance.scheduleLoader = scheduleProvider.get();
  }

  public static MembersInjector<ScheduleFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<SchedulePresenter> scheduleProvider) {
    return new ScheduleFragmentInjector(baseInjector, scheduleProvider);
  }
}
