/*
 * Injects a NewsFragment. The TigoBaseFragment injector runs first, then presenter is set to the
 * GamesPresenter that newsProvider returns.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.presenter.GamesPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import javax.inject.Provider;

public final class NewsFragmentInjector implements MembersInjector<NewsFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  private final Provider<GamesPresenter> newsProvider;

  public NewsFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<GamesPresenter> newsProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert newsProvider != null;
    // The null checks here are assertions, active only when the JVM enables them.
    this.newsProvider = newsProvider;
  }

  @Override public void injectMembers(NewsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // get() runs once per injection, so injecting the same fragment again reassigns presenter with
    // a new lookup.
    instance.presenter = newsProvider.get();
  }

  /**
   * Forwards its two arguments to the constructor.
   */
  public static MembersInjector<NewsFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<GamesPresenter> newsProvider) {
    return new NewsFragmentInjector(baseInjector, newsProvider);
  }
}
