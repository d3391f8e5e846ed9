package com.garlavo.app.core.tracking;

/**
 * A factory for creating TrackingParamsBuilder objects.
 */
public final class TrackingParamsBuilderFactory implements b.a_2 {
    private final b.b_2<TrackingParamsBuilder> membersInjector;

    @Override
    public Object get() {
        return provideBuilder();
    }

    public TrackingParamsBuilderFactory(b.b_2<TrackingParamsBuilder> membersInjector) {
        // The null check runs only with assertions enabled.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    /**
     * Returns a new builder each time; no instance is shared.
     */
    public TrackingParamsBuilder provideBuilder() {
        TrackingParamsBuilder instance = new TrackingParamsBuilder();
        // Sets the logger before the builder is returned, so reportError can log.
        membersInjector.a(instance);
        return instance;
    }

    public static b.a_2<TrackingParamsBuilder> create(b.b_2<TrackingParamsBuilder> membersInjector) {
        return new TrackingParamsBuilderFactory(membersInjector);    
    }

}
