/*
 * Dagger members injector for ProgramConverter: after the base Converter injector runs, it sets
 * the date parser and image path builder fields from their providers.
 */
package com.garlavo.app.core.mapper;

import dagger.MembersInjector;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSProgram;

import javax.inject.Provider;

public final class ProgramMembersInjector implements
    MembersInjector<ProgramConverter> {
  private final MembersInjector<Converter<NLSProgram, UIProgram>> superInjector;
  /**
   * Fills the field named dates despite its different name.
   */
  private final Provider<DateParser> dateConverterProvider;
  private final Provider<ImagePathBuilder> imageUrlsProvider;

  public ProgramMembersInjector(
      MembersInjector<Converter<NLSProgram, UIProgram>> superInjector,
      Provider<DateParser> dateConverterProvider,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    // Asserts check arguments only under -ea; otherwise a null provider fails when injectMembers
    // calls get.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert dateConverterProvider != null;
    this.dateConverterProvider = dateConverterProvider;
    assert imageUrlsProvider != null;
    this.imageUrlsProvider = imageUrlsProvider;
  }

  /**
   * Throws NullPointerException with a message for a null target; the base injector runs first so
   * base members are set before the two subclass fields.
   */
  @Override public void injectMembers(ProgramConverter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    instance.dates = dateConverterProvider.get();
    instance.imageUrls = imageUrlsProvider.get();
  }

  /**
   * Static factory that forwards its arguments unchanged to the constructor.
   */
  public static MembersInjector<ProgramConverter> create(
      MembersInjector<Converter<NLSProgram, UIProgram>> superInjector,
      Provider<DateParser> dateConverterProvider,
      Provider<ImagePathBuilder> imageUrlsProvider) {
    return new ProgramMembersInjector(superInjector, dateConverterProvider, imageUrlsProvider);
  }
}
