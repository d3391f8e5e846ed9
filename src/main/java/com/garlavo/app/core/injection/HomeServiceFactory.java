package com.garlavo.app.core.injection;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HomeServiceFactory implements b.a_2 {
    private final b.b_2<HomeService> provider;


    public HomeServiceFactory(b.b_2<HomeService> membersInjector) {
        assert membersInjector != null;
        this.provider = membersInjector;
    }

    @Override
    public Object get() {
        return newInstance();
    }

    // Every call builds a new service and injects its members into it.
    public HomeService newInstance() {
        HomeService newHomeService = new HomeService();
        provider.a(newHomeService);
        return newHomeService;
    }

    public static b.a_2<HomeService> create(b.b_2<HomeService> membersInjector) {
        return new HomeServiceFactory(membersInjector);
    }
}
