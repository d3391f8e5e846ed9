/*
 * Supplies HeadlineService instances to Dagger. Each get builds a new service and lets the members
 * injector fill its fields before returning it, so no instance is shared.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import dagger.internal.Factory;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HeadlineServiceFactory implements Factory<HeadlineService> {
    private final MembersInjector<HeadlineService> provider;


    public HeadlineServiceFactory(MembersInjector<HeadlineService> membersInjector) {
        // Assertions run only when enabled on the JVM; otherwise a null injector surfaces later as
        // a NullPointerException in newInstance.
        assert membersInjector != null;
        this.provider = membersInjector;
    }

    @Override
    public HeadlineService get() {
        return newInstance();
    }

    public HeadlineService newInstance() {
        HeadlineService newHeadlineService = new HeadlineService();
        provider.injectMembers(newHeadlineService);
        return newHeadlineService;
    }

    public static Factory<HeadlineService> create(MembersInjector<HeadlineService> membersInjector) {
        return new HeadlineServiceFactory(membersInjector);
    }
}
