/*
 * Supplies ProgramService instances to Dagger. Each get builds a new service and runs the members
 * injector on it, so every caller gets a separate service with its own page counter.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import dagger.internal.Factory;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class ProgramServiceFactory implements Factory<ProgramService> {
    private final MembersInjector<ProgramService> provider;


    public ProgramServiceFactory(MembersInjector<ProgramService> membersInjector) {
        // Assertions run only when enabled, so a null injector otherwise fails later in
        // newInstance.
        assert membersInjector != null;
        this.provider = membersInjector;
    }

    @Override
    public ProgramService get() {
        return newInstance();
    }

    public ProgramService newInstance() {
        ProgramService newProgramService = new ProgramService();
        provider.injectMembers(newProgramService);
        return newProgramService;
    }

    public static Factory<ProgramService> create(MembersInjector<ProgramService> membersInjector) {
        return new ProgramServiceFactory(membersInjector);
    }
}
