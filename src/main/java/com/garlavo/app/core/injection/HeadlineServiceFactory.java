package com.garlavo.app.core.injection;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HeadlineServiceFactory implements b.a_2 {
    private final b.b_2<HeadlineService> provider;


    // The null check is an assert and so only runs when assertions are enabled.
    public HeadlineServiceFactory(b.b_2<HeadlineService> membersInjector) {
        assert membersInjector != null;
        this.provider = membersInjector;
    }

    @Override
    public Object get() {
        return newInstance();
    }

    // Every call builds a new service and injects its members into it.
    public HeadlineService newInstance() {
        HeadlineService newHeadlineService = new HeadlineService();
        provider.a(newHeadlineService);
        return newHeadlineService;
    }

    public static b.a_2<HeadlineService> create(b.b_2<HeadlineService> membersInjector) {
        return new HeadlineServiceFactory(membersInjector);
    }
}
