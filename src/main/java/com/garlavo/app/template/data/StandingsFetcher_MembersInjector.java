/*
 * Fills StandingsFetcher's converter field from a provider; StandingsFetcher_Factory calls
 * injectMembers right after constructing each fetcher.
 */
package com.garlavo.app.template.data;

import dagger.MembersInjector;

import com.garlavo.app.template.data.mapper.StandingTeamConverter;

import javax.inject.Provider;

/**
 * Injects the converter into {@link StandingsFetcher} instances.
 */
public final class StandingsFetcher_MembersInjector implements MembersInjector<StandingsFetcher> {
  private final Provider<StandingTeamConverter> converterProvider;

  public StandingsFetcher_MembersInjector(Provider<StandingTeamConverter> converterProvider) {
    assert converterProvider != null;
    this.converterProvider = converterProvider;
  }

  @Override
  public void injectMembers(StandingsFetcher instance) {
    // Rejects null explicitly rather than failing on the field write below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection, so whether fetchers share one converter depends
    // on the provider.
    instance.converter = converterProvider.get();
  }

  public static MembersInjector<StandingsFetcher> create(Provider<StandingTeamConverter> converterProvider) {
    return new StandingsFetcher_MembersInjector(converterProvider);
  }
}
