/*
 * Dagger members injector that runs the base Converter injector on a TeamConverter and then sets
 * its image path builder from the provider.
 */
package com.garlavo.app.core.mapper;

import dagger.MembersInjector;
import com.garlavo.app.core.bean.UITeam;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSTeam;

import javax.inject.Provider;

public final class TeamMembersInjector implements MembersInjector<TeamConverter> {

  private final MembersInjector<Converter<NLSTeam, UITeam>> superInjector;
  private final Provider<ImagePathBuilder> imageUrlsProvider;

  public TeamMembersInjector(
      MembersInjector<Converter<NLSTeam, UITeam>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    // The asserts apply only with -ea; otherwise a null argument is kept and fails when
    // injectMembers uses it.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert imageUrlsProvider != null;
    this.imageUrlsProvider = imageUrlsProvider;
  }

  /**
   * A null target throws NullPointerException with a message; once injection has run, the
   * converter can build logo paths for each non-null team.
   */
  @Override public void injectMembers(TeamConverter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    instance.imageUrls = imageUrlsProvider.get();
  }

  public static MembersInjector<TeamConverter> create(
      MembersInjector<Converter<NLSTeam, UITeam>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    return new TeamMembersInjector(superInjector, imageUrlsProvider);
  }
}
