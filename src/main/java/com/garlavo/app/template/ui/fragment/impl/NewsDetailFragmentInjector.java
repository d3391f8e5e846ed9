/*
 * Injects a NewsDetailFragment by running the TigoBaseFragment injector, then setting
 * imageUrlBuilder from an ImageUrlBuilder provider.
 */
package com.garlavo.app.template.ui.fragment.impl;

import dagger.MembersInjector;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.util.ImageUrlBuilder;
import javax.inject.Provider;

public final class NewsDetailFragmentInjector implements MembersInjector<NewsDetailFragment> {
  private final MembersInjector<TigoBaseFragment> baseInjector;
  /**
   * newsProvider supplies the ImageUrlBuilder that injectMembers stores in the fragment's
   * imageUrlBuilder field, once per call.
   */
  private final Provider<ImageUrlBuilder> newsProvider;

  public NewsDetailFragmentInjector(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<ImageUrlBuilder> newsProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert newsProvider != null;
    this.newsProvider = newsProvider;
  }

  @Override public void injectMembers(NewsDetailFragment instance) {
    // A null target is refused with a NullPointerException before base injection or get() runs, so
    // the fragment is never left partly filled.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.imageUrlBuilder = newsProvider.get();
  }

  /**
   * Forwards both arguments unchanged to the constructor.
   */
  public static MembersInjector<NewsDetailFragment> create(
      MembersInjector<TigoBaseFragment> baseInjector,
      Provider<ImageUrlBuilder> newsProvider) {
    return new NewsDetailFragmentInjector(baseInjector, newsProvider);
  }
}
