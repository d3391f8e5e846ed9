/*
 * Dagger members injector for ScheduleConverter: it runs the base Converter injector, then assigns
 * the date formatter, date parser and game converter from providers into the converter's fields.
 */
package com.garlavo.app.core.mapper;

import dagger.MembersInjector;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.services.response.NLSGameScheduleResponse;

import javax.inject.Provider;

public final class ScheduleMembersInjector implements
    MembersInjector<ScheduleConverter> {
  /**
   * Invoked first in injectMembers so base members are set before subclass fields.
   */
  private final MembersInjector<Converter<NLSGameScheduleResponse, UISchedule>> superInjector;
  private final Provider<DateFormatter> localDateFormatterProvider;
  /**
   * Supplies the field named dates.
   */
  private final Provider<DateParser> dateConverterProvider;
  private final Provider<GameConverter> gameConverterProvider;

  public ScheduleMembersInjector(
      MembersInjector<Converter<NLSGameScheduleResponse, UISchedule>> superInjector,
      Provider<DateFormatter> localDateFormatterProvider,
      Provider<DateParser> dateConverterProvider,
      Provider<GameConverter> gameConverterProvider) {
    // Asserts take effect only with -ea; with assertions disabled a null argument is stored and
    // fails as NullPointerException during injectMembers.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert localDateFormatterProvider != null;
    this.localDateFormatterProvider = localDateFormatterProvider;
    assert dateConverterProvider != null;
    this.dateConverterProvider = dateConverterProvider;
    assert gameConverterProvider != null;
    this.gameConverterProvider = gameConverterProvider;
  }

  /**
   * Rejects a null target with NullPointerException; each provider is then asked once per call,
   * and convert uses the game converter it yields for every game.
   */
  @Override public void injectMembers(ScheduleConverter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    instance.localDates = localDateFormatterProvider.get();
    instance.dates = dateConverterProvider.get();
    instance.gameConverter = gameConverterProvider.get();
  }

  /**
   * Static factory that forwards to the constructor with the same argument order.
   */
  public static MembersInjector<ScheduleConverter> create(
      MembersInjector<Converter<NLSGameScheduleResponse, UISchedule>> superInjector,
      Provider<DateFormatter> localDateFormatterProvider,
      Provider<DateParser> dateConverterProvider,
      Provider<GameConverter> gameConverterProvider) {
    return new ScheduleMembersInjector(superInjector, localDateFormatterProvider,
        dateConverterProvider, gameConverterProvider);
  }
}
