/*
 * Builds ProgramLoader instances for Dagger. Each get call constructs a loader from the Context
 * and LoaderState providers and then runs the members injector, which sets dataSource.
 * Construction comes first because injection needs an instance. Nothing is cached, so every call
 * yields a new loader.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

public final class ProgramLoaderFactory implements Factory<ProgramLoader> {
    private final MembersInjector<ProgramLoader> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public ProgramLoaderFactory(MembersInjector<ProgramLoader> membersInjector,
                                Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        // The asserts check for null only when Java assertions are enabled; otherwise a null is
        // stored and fails later, in newInstance.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    @Override
    public ProgramLoader get() {
        return newInstance();
    }

    public ProgramLoader newInstance() {
        ProgramLoader instance = new ProgramLoader(contextProvider.get(), apiProvider.get());
        // Without this step dataSource stays null, and loadProgram's task would fail when it
        // loads.
        membersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Static entry point that wraps the three arguments in a new factory.
     */
    public static Factory<ProgramLoader> create(MembersInjector<ProgramLoader> membersInjector,
                                              Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new ProgramLoaderFactory(membersInjector, contextProvider, apiProvider);
    }
}
