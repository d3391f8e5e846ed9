package com.garlavo.app.template.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

/**
 * Builds SchedulePresenter instances for Dagger. Each get call constructs a presenter from the
 * Context and LoaderState providers and then injects scheduleSource and apiManager into it.
 * Nothing is cached, so a HomePresenter injected through this factory receives its own
 * SchedulePresenter. Construction must come before injection.
 */
public final class SchedulePresenterFactory implements Factory<SchedulePresenter> {
    private final MembersInjector<SchedulePresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public SchedulePresenterFactory(MembersInjector<SchedulePresenter> membersInjector,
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
    public SchedulePresenter get() {
        return newInstance();
    }

    public SchedulePresenter newInstance() {
        SchedulePresenter instance = new SchedulePresenter(contextProvider.get(), apiProvider.get());
        // apiManager must be set here before release is called, because release uses it whenever a
        // refresh listener has been registered.
        membersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Static entry point that wraps the three arguments in a new factory.
     */
    public static Factory<SchedulePresenter> create(MembersInjector<SchedulePresenter> membersInjector,
                                                  Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new SchedulePresenterFactory(membersInjector, contextProvider, apiProvider);
    }
}
