/*
 * Dagger members injector for GameConverter: it runs the base Converter injector, then assigns the
 * date parser, date formatter, image path builder and team converter from their providers into the
 * converter's package-private fields.
 */
package com.garlavo.app.core.mapper;

import dagger.MembersInjector;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSGame;

import javax.inject.Provider;

public final class GameMembersInjector implements
    MembersInjector<GameConverter> {
  /**
   * Runs before the subclass assignments so base members exist first.
   */
  private final MembersInjector<Converter<NLSGame, UIGame>> superInjector;
  /**
   * Supplies the field named dates; the provider names differ from the names of the fields they
   * fill.
   */
  private final Provider<DateParser> dateConverterProvider;
  private final Provider<DateFormatter> localDateFormatterProvider;
  private final Provider<ImagePathBuilder> imageUrlsProvider;
  private final Provider<TeamConverter> teamConverterProvider;

  public GameMembersInjector(
      MembersInjector<Converter<NLSGame, UIGame>> superInjector,
      Provider<DateParser> dateConverterProvider,
      Provider<DateFormatter> localDateFormatterProvider,
      Provider<ImagePathBuilder> imageUrlsProvider, Provider<TeamConverter> teamConverterProvider) {
    // Asserts fire only with -ea; with assertions off, a null argument is stored and surfaces as
    // NullPointerException when injectMembers uses it.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert dateConverterProvider != null;
    this.dateConverterProvider = dateConverterProvider;
    assert localDateFormatterProvider != null;
    this.localDateFormatterProvider = localDateFormatterProvider;
    assert imageUrlsProvider != null;
    this.imageUrlsProvider = imageUrlsProvider;
    assert teamConverterProvider != null;
    this.teamConverterProvider = teamConverterProvider;
  }

  /**
   * A null target is rejected with a NullPointerException carrying a message, before any provider
   * is asked.
   */
  @Override public void injectMembers(GameConverter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    // Each provider is asked once per call, in field order.
    instance.dates = dateConverterProvider.get();
    instance.localDates = localDateFormatterProvider.get();
    instance.imageUrls = imageUrlsProvider.get();
    instance.teamConverter = teamConverterProvider.get();
  }

  /**
   * Static factory that forwards to the constructor.
   */
  public static MembersInjector<GameConverter> create(
      MembersInjector<Converter<NLSGame, UIGame>> superInjector,
      Provider<DateParser> dateConverterProvider,
      Provider<DateFormatter> localDateFormatterProvider,
      Provider<ImagePathBuilder> imageUrlsProvider, Provider<TeamConverter> teamConverterProvider) {
    return new GameMembersInjector(superInjector, dateConverterProvider, localDateFormatterProvider,
        imageUrlsProvider, teamConverterProvider);
  }
}
