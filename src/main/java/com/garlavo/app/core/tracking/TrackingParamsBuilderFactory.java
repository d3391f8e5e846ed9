/*
 * Dagger factory that builds a new TrackingParamsBuilder for each request and runs the members
 * injector on it so its logger is set before use.
 */
package com.garlavo.app.core.tracking;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * A factory for creating TrackingParamsBuilder objects.
 */
public final class TrackingParamsBuilderFactory implements Factory<TrackingParamsBuilder> {
    private final MembersInjector<TrackingParamsBuilder> membersInjector;

    @Override
    public TrackingParamsBuilder get() {
        return provideBuilder();
    }

    public TrackingParamsBuilderFactory(MembersInjector<TrackingParamsBuilder> membersInjector) {
        // The assert only checks for null when JVM assertions are enabled.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    public TrackingParamsBuilder provideBuilder() {
        TrackingParamsBuilder instance = new TrackingParamsBuilder();
        // Injection must happen before returning, because reportError depends on the injected
        // logger.
        membersInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<TrackingParamsBuilder> create(MembersInjector<TrackingParamsBuilder> membersInjector) {
        return new TrackingParamsBuilderFactory(membersInjector);    
    }

}
