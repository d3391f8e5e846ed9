/*
 * Dagger members injector that fills a DynamicLeadConverter's package-private helper fields from
 * providers, after first running the injector for its Converter base class.
 */
package com.garlavo.app.core.mapper;

import dagger.MembersInjector;
import com.garlavo.app.core.bean.UIDynamicLead;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSDynamicLead;

import javax.inject.Provider;

public final class DynamicLeadMembersInjector implements
    MembersInjector<DynamicLeadConverter> {
  /**
   * Injector for the base Converter type; injectMembers calls it first so base members are set
   * before the subclass fields.
   */
  private final MembersInjector<Converter<NLSDynamicLead, UIDynamicLead>> superInjector;
  private final Provider<ImagePathBuilder> imageUrlsProvider;
  private final Provider<GameConverter> gameConverterProvider;
  private final Provider<ProgramConverter> programConverterProvider;

  public DynamicLeadMembersInjector(
      MembersInjector<Converter<NLSDynamicLead, UIDynamicLead>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider, Provider<GameConverter> gameConverterProvider,
      Provider<ProgramConverter> programConverterProvider) {
    // Each assert checks its argument only when assertions are enabled; without -ea a null
    // provider is kept and fails with NullPointerException inside injectMembers.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert imageUrlsProvider != null;
    this.imageUrlsProvider = imageUrlsProvider;
    assert gameConverterProvider != null;
    this.gameConverterProvider = gameConverterProvider;
    assert programConverterProvider != null;
    this.programConverterProvider = programConverterProvider;
  }

  /**
   * Asks each provider once per call, so whether converters share helper instances depends on how
   * the providers are bound.
   */
  @Override public void injectMembers(DynamicLeadConverter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.injectMembers(instance);
    instance.imageUrls = imageUrlsProvider.get();
    instance.gameConverter = gameConverterProvider.get();
    instance.programConverter = programConverterProvider.get();
  }

  /**
   * Static factory equivalent to the constructor, with the same non-null requirements.
   */
  public static MembersInjector<DynamicLeadConverter> create(
      MembersInjector<Converter<NLSDynamicLead, UIDynamicLead>> superInjector,
      Provider<ImagePathBuilder> imageUrlsProvider, Provider<GameConverter> gameConverterProvider,
      Provider<ProgramConverter> programConverterProvider) {
    return new DynamicLeadMembersInjector(superInjector, imageUrlsProvider, gameConverterProvider,
        programConverterProvider);
  }
}
