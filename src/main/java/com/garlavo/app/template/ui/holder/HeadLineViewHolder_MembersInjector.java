/*
 * Fills HeadLineViewHolder's imageUrlBuilder field from a Provider when injectMembers is called on
 * an existing holder.
 */
package com.garlavo.app.template.ui.holder;

import dagger.MembersInjector;
import com.garlavo.app.template.util.ImageUrlBuilder;

import javax.inject.Provider;

public final class HeadLineViewHolder_MembersInjector
    implements MembersInjector<HeadLineViewHolder> {
  public HeadLineViewHolder_MembersInjector(Provider<ImageUrlBuilder> imageUrlBuilderProvider) {
    assert imageUrlBuilderProvider != null;
    this.imageUrlBuilderProvider = imageUrlBuilderProvider;
  }

  @Override
  public void injectMembers(HeadLineViewHolder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on each injection, so whether holders share one builder depends on how
    // the provider is scoped.
    instance.imageUrlBuilder = imageUrlBuilderProvider.get();
  }

  public static MembersInjector<HeadLineViewHolder> create(
      Provider<ImageUrlBuilder> imageUrlBuilderProvider) {
    return new HeadLineViewHolder_MembersInjector(imageUrlBuilderProvider);
  }

  private final Provider<ImageUrlBuilder> imageUrlBuilderProvider;
}
