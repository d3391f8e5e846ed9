/*
 * Fills ProgramViewHolder's imageLoader and imageManager fields from two Providers when
 * injectMembers is called on an existing holder.
 */
package com.garlavo.app.template.ui.holder;

import dagger.MembersInjector;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.LoadTicket;

import javax.inject.Provider;

public final class ProgramViewHolder_MembersInjector
    implements MembersInjector<ProgramViewHolder> {
  public ProgramViewHolder_MembersInjector(Provider<LoadTicket> imageLoaderProvider,
      Provider<ImageFetcher> imageManagerProvider) {
    // Java assert only runs when assertions are enabled, so a null provider may otherwise get
    // through until injection.
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert imageManagerProvider != null;
    this.imageManagerProvider = imageManagerProvider;
  }

  @Override
  public void injectMembers(ProgramViewHolder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both providers are called on each injection.
    instance.imageLoader = imageLoaderProvider.get();
    instance.imageManager = imageManagerProvider.get();
  }

  public static MembersInjector<ProgramViewHolder> create(
      Provider<LoadTicket> imageLoaderProvider, Provider<ImageFetcher> imageManagerProvider) {
    return new ProgramViewHolder_MembersInjector(imageLoaderProvider, imageManagerProvider);
  }

  private final Provider<LoadTicket> imageLoaderProvider;
  private final Provider<ImageFetcher> imageManagerProvider;
}
