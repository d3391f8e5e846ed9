/*
 * Supplies HomeService instances to Dagger. Each get builds a new service and runs the members
 * injector on it, so each caller receives its own instance.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import dagger.internal.Factory;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HomeServiceFactory implements Factory<HomeService> {
    private final MembersInjector<HomeService> provider;


    public HomeServiceFactory(MembersInjector<HomeService> membersInjector) {
        // Assertions run only when enabled, so a null injector otherwise fails later in
        // newInstance.
        assert membersInjector != null;
        this.provider = membersInjector;
    }

    @Override
    public HomeService get() {
        return newInstance();
    }

    public HomeService newInstance() {
        HomeService newHomeService = new HomeService();
        provider.injectMembers(newHomeService);
        return newHomeService;
    }

    public static Factory<HomeService> create(MembersInjector<HomeService> membersInjector) {
        return new HomeServiceFactory(membersInjector);
    }
}
