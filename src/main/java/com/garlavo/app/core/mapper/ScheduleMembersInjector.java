package com.garlavo.app.core.mapper;

import b.b_2;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.services.response.NLSGameScheduleResponse;

import javax.inject.Provider;

/**
 * Sets the date formatter, date parser and game converter on ScheduleConverter after the
 * superclass injector has run.
 */
public final class ScheduleMembersInjector implements
    b_2<ScheduleConverter> {
  private final b_2<Converter<NLSGameScheduleResponse, UISchedule>> superInjector;
  private final Provider<DateFormatter> localDateFormatterProvider;
  private final Provider<DateParser> dateConverterProvider;
  private final Provider<GameConverter> gameConverterProvider;

  public ScheduleMembersInjector(
      b_2<Converter<NLSGameScheduleResponse, UISchedule>> superInjector,
      Provider<DateFormatter> localDateFormatterProvider,
      Provider<DateParser> dateConverterProvider,
      Provider<GameConverter> gameConverterProvider) {
    // The asserts only run with assertions enabled.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert localDateFormatterProvider != null;
    this.localDateFormatterProvider = localDateFormatterProvider;
    assert dateConverterProvider != null;
    this.dateConverterProvider = dateConverterProvider;
    assert gameConverterProvider != null;
    this.gameConverterProvider = gameConverterProvider;
  }

  @Override public void a(ScheduleConverter instance) {
    // Fails fast on a null target before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members first; the subclass fields are written in the order declared.
    superInjector.a(instance);
    instance.localDates = localDateFormatterProvider.get();
    instance.dates = dateConverterProvider.get();
    instance.gameConverter = gameConverterProvider.get();
  }

  public static b_2<ScheduleConverter> create(
      b_2<Converter<NLSGameScheduleResponse, UISchedule>> superInjector,
      Provider<DateFormatter> localDateFormatterProvider,
      Provider<DateParser> dateConverterProvider,
      Provider<GameConverter> gameConverterProvider) {
    return new ScheduleMembersInjector(superInjector, localDateFormatterProvider,
        dateConverterProvider, gameConverterProvider);
  }
}
