/*
 * Hands out a new ScheduleRepository for each get() after the MembersInjector sets its apiManager
 * and scheduleConverter, so repositories never share a cached schedule or scoreboard map.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ScheduleRepositoryFactory implements Factory<ScheduleRepository> {
    private final MembersInjector<ScheduleRepository> injector;

    public ScheduleRepositoryFactory(MembersInjector<ScheduleRepository> injector) {
        // Checked only with assertions on.
        assert injector != null;
        this.injector = injector;
    }

    @Override
    public ScheduleRepository get() {
        ScheduleRepository instance = new ScheduleRepository();
        injector.injectMembers(instance);
        return instance;
    }

    public static Factory<ScheduleRepository> create(MembersInjector<ScheduleRepository> injector) {
        return new ScheduleRepositoryFactory(injector);
    }
}
