/*
 * Fills the injected fields of an existing SchedulePresenter. The BaseLoader fields are filled
 * through the supertype injector first, then scheduleSource and apiManager from their providers.
 * Each injectMembers call asks both providers again, so whether presenters share a repository or
 * manager depends on how those providers are bound.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.injection.ScheduleRepository;
import com.garlavo.app.core.loader.BaseLoader;

import javax.inject.Provider;

public final class SchedulePresenterMembersInjector implements MembersInjector<SchedulePresenter> {
    private final MembersInjector<BaseLoader> supertypeInjector;

    /**
     * Supplies the repository that both the schedule task and the box score task load from.
     */
    private final Provider<ScheduleRepository> scheduleSourceProvider;

    /**
     * Supplies the manager that release uses to unregister the refresh listener.
     */
    private final Provider<APIManager> apiManagerProvider;

    public SchedulePresenterMembersInjector(MembersInjector<BaseLoader> supertypeInjector,
                                            Provider<ScheduleRepository> scheduleSourceProvider,
                                            Provider<APIManager> apiManagerProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert scheduleSourceProvider != null;
        this.scheduleSourceProvider = scheduleSourceProvider;
        assert apiManagerProvider != null;
        this.apiManagerProvider = apiManagerProvider;
    }

    @Override
    public void injectMembers(SchedulePresenter instance) {
        // A null instance fails here with a clear message, before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base class fields are filled before the subclass fields, in the same order as
        // construction.
        supertypeInjector.injectMembers(instance);
        instance.scheduleSource = scheduleSourceProvider.get();
        instance.apiManager = apiManagerProvider.get();
    }

    /**
     * Static entry point that passes all three arguments to a new injector.
     */
    public static MembersInjector<SchedulePresenter> create(MembersInjector<BaseLoader> supertypeInjector,
                                                  Provider<ScheduleRepository> scheduleSourceProvider,
                                                  Provider<APIManager> apiManagerProvider) {
        return new SchedulePresenterMembersInjector(supertypeInjector, scheduleSourceProvider,
                apiManagerProvider);
    }
}
