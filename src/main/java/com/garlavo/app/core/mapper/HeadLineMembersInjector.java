package com.garlavo.app.core.mapper;

import b.b_2;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.service.bean.V5HeadLine;

import javax.inject.Provider;

/**
 * Sets imageUrls on HeadLineConverter after the superclass injector has run.
 */
public final class HeadLineMembersInjector implements
    b_2<HeadLineConverter> {
  private final b_2<Converter<V5HeadLine, UIHeadLine>> superInjector;
  private final Provider<ImagePathBuilder> imageUrlsProvider;

  public HeadLineMembersInjector(
      b_2<Converter<V5HeadLine, UIHeadLine>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    // These asserts only run with assertions enabled.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert imageUrlsProvider != null;
    this.imageUrlsProvider = imageUrlsProvider;
  }

  @Override public void a(HeadLineConverter instance) {
    // Fails fast on a null target before any injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.a(instance);
    instance.imageUrls = imageUrlsProvider.get();
  }

  public static b_2<HeadLineConverter> create(
      b_2<Converter<V5HeadLine, UIHeadLine>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    return new HeadLineMembersInjector(superInjector, imageUrlsProvider);
  }
}
