/*
 * Fills the injected fields of an existing ProgramLoader. The BaseLoader fields are filled through
 * the supertype injector first, and then dataSource comes from its provider. Each call asks the
 * provider again.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;

import com.garlavo.app.core.injection.ProgramService;
import com.garlavo.app.core.loader.BaseLoader;

import javax.inject.Provider;

public final class ProgramLoaderMembersInjector implements MembersInjector<ProgramLoader> {
    private final MembersInjector<BaseLoader> supertypeInjector;

    private final Provider<ProgramService> dataSourceProvider;

    public ProgramLoaderMembersInjector(MembersInjector<BaseLoader> supertypeInjector,
                                        Provider<ProgramService> dataSourceProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert dataSourceProvider != null;
        this.dataSourceProvider = dataSourceProvider;
    }

    @Override
    public void injectMembers(ProgramLoader instance) {
        // A null instance fails here with a clear message, before the supertype injector runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base class fields are filled before the subclass field, in the same order as
        // construction.
        supertypeInjector.injectMembers(instance);
        instance.dataSource = dataSourceProvider.get();
    }

    /**
     * Static entry point that wraps both arguments in a new injector.
     */
    public static MembersInjector<ProgramLoader> create(MembersInjector<BaseLoader> supertypeInjector,
                                              Provider<ProgramService> dataSourceProvider) {
        return new ProgramLoaderMembersInjector(supertypeInjector, dataSourceProvider);
    }
}
