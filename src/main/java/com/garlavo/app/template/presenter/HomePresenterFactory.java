/*
 * Builds HomePresenter instances for Dagger. Each get call constructs a presenter from the Context
 * and LoaderState providers and then injects it, which also fills the schedulePresenter field that
 * release and loadHome use. Nothing is cached, so each call returns a new, separately injected
 * presenter.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

public final class HomePresenterFactory implements Factory<HomePresenter> {
    private final MembersInjector<HomePresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public HomePresenterFactory(MembersInjector<HomePresenter> membersInjector,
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
    public HomePresenter get() {
        return newInstance();
    }

    public HomePresenter newInstance() {
        HomePresenter instance = new HomePresenter(contextProvider.get(), apiProvider.get());
        // Injection has to run before release or loadHome is called on the returned presenter,
        // since both dereference fields set here.
        membersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Static entry point that wraps the three arguments in a new factory.
     */
    public static Factory<HomePresenter> create(MembersInjector<HomePresenter> membersInjector,
                                              Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new HomePresenterFactory(membersInjector, contextProvider, apiProvider);
    }
}
