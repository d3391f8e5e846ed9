package com.garlavo.app.core.mapper;

import b.b_2;
import com.garlavo.app.core.bean.UITeam;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSTeam;

import javax.inject.Provider;

/**
 * Sets imageUrls on TeamConverter after the superclass injector has run.
 */
public final class TeamMembersInjector implements b_2<TeamConverter> {

  private final b_2<Converter<NLSTeam, UITeam>> superInjector;
  private final Provider<ImagePathBuilder> imageUrlsProvider;

  public TeamMembersInjector(
      b_2<Converter<NLSTeam, UITeam>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    // The asserts only run with assertions enabled.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert imageUrlsProvider != null;
    this.imageUrlsProvider = imageUrlsProvider;
  }

  @Override public void a(TeamConverter instance) {
    // Rejects a null target before injecting anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.a(instance);
    instance.imageUrls = imageUrlsProvider.get();
  }

  public static b_2<TeamConverter> create(
      b_2<Converter<NLSTeam, UITeam>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    return new TeamMembersInjector(superInjector, imageUrlsProvider);
  }
}
