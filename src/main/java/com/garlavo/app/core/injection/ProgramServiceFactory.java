package com.garlavo.app.core.injection;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class ProgramServiceFactory implements b.a_2 {
    private final b.b_2<ProgramService> provider;


    public ProgramServiceFactory(b.b_2<ProgramService> membersInjector) {
        assert membersInjector != null;
        this.provider = membersInjector;
    }

    @Override
    public Object get() {
        return newInstance();
    }

    // Every call builds a new service and injects its members into it.
    public ProgramService newInstance() {
        ProgramService newProgramService = new ProgramService();
        provider.a(newProgramService);
        return newProgramService;
    }

    public static b.a_2<ProgramService> create(b.b_2<ProgramService> membersInjector) {
        return new ProgramServiceFactory(membersInjector);
    }
}
