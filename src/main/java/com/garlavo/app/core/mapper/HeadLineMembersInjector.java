/*
 * Dagger members injector that runs the base Converter injector on a HeadLineConverter and then
 * sets its image path builder from the provider.
 */
package com.garlavo.app.core.mapper;

import dagger.MembersInjector;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.service.bean.V5HeadLine;

import javax.inject.Provider;

public final class HeadLineMembersInjector implements
    MembersInjector<HeadLineConverter> {
  private final MembersInjector<Converter<V5HeadLine, UIHeadLine>> superInjector;
  private final Provider<ImagePathBuilder> imageUrlsProvider;

  public HeadLineMembersInjector(
      MembersInjector<Converter<V5HeadLine, UIHeadLine>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    // These asserts run only with -ea; otherwise a null argument is kept and fails inside
    // injectMembers.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert imageUrlsProvider != null;
    this.imageUrlsProvider = imageUrlsProvider;
  }

  /**
   * A null instance throws NullPointerException before either the injector or the provider is
   * used; the image builder must be set before convert, which calls it for every headline.
   */
  @Override public void injectMembers(HeadLineConverter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    instance.imageUrls = imageUrlsProvider.get();
  }

  public static MembersInjector<HeadLineConverter> create(
      MembersInjector<Converter<V5HeadLine, UIHeadLine>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    return new HeadLineMembersInjector(superInjector, imageUrlsProvider);
  }
}
