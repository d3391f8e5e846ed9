package com.garlavo.app.core.tracking;

import dagger.MembersInjector;
import javax.inject.Provider;

import org.slf4j.Logger;

/**
 * A {@link MembersInjector} implementation for {@link com.garlavo.app.core.tracking.TrackingParamsBuilder}.
 *
 */
public final class TrackingParamsBuilderMembersInjector implements MembersInjector<TrackingParamsBuilder> {
    private final Provider<Logger> loggerProvider;

  /**
   * Creates a new TrackingParamsBuilderMembersInjector.
   * @param loggerProvider the {@link Provider} provider for {@code Logger}.
   */
    public TrackingParamsBuilderMembersInjector(Provider<Logger> loggerProvider) {
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void injectMembers(TrackingParamsBuilder instance) {
        // Refuses null explicitly instead of failing later on the field write.
        if(instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Pulls a logger from the provider for each builder that is injected.
        instance.logger = loggerProvider.get();
    }

    /**
   * Creates a factory for creating {@link MembersInjector TrackingParamsBuilderMembersInjectors}.
   *
   * @param loggerProvider the {@link Provider} provider for {@code Logger}.
   */
    public static MembersInjector<TrackingParamsBuilder> create(Provider<Logger> loggerProvider) {
        // One injector wraps one logger provider and can be reused across builders.
        return new TrackingParamsBuilderMembersInjector(loggerProvider);    
    }

}
