package com.garlavo.app.core.tracking;

import org.slf4j.Logger;

/**
 * A {@link b.b_2} implementation for {@link com.garlavo.app.core.tracking.TrackingParamsBuilder}.
 *
 */
public final class TrackingParamsBuilderMembersInjector implements b.b_2<TrackingParamsBuilder> {
    private final javax.a.a_2<Logger> loggerProvider;

  /**
   * Creates a new TrackingParamsBuilderMembersInjector.
   * @param loggerProvider the {@link javax.a.a_2} provider for {@code Logger}.
   */
    public TrackingParamsBuilderMembersInjector(javax.a.a_2<Logger> loggerProvider) {
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public void a(TrackingParamsBuilder instance) {
        // Refuses null explicitly instead of failing later on the field write.
        if(instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Pulls a logger from the provider for each builder that is injected.
        instance.logger = loggerProvider.get();
    }

    /**
   * Creates a factory for creating {@link b.b_2 TrackingParamsBuilderMembersInjectors}.
   *
   * @param loggerProvider the {@link javax.a.a_2} provider for {@code Logger}.
   */
    public static b.b_2<TrackingParamsBuilder> create(javax.a.a_2<Logger> loggerProvider) {
        // One injector wraps one logger provider and can be reused across builders.
        return new TrackingParamsBuilderMembersInjector(loggerProvider);    
    }

}
