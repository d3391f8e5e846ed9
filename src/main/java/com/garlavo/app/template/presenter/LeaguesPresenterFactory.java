/*
 * Builds LeaguesPresenter instances for Dagger. Each get call constructs a presenter from the
 * Context and LoaderState providers and then injects it, which sets leaguesSource. Construction
 * must come before injection. No instance is cached, so each get returns a new presenter.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

public final class LeaguesPresenterFactory implements Factory<LeaguesPresenter> {
    private final MembersInjector<LeaguesPresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public LeaguesPresenterFactory(MembersInjector<LeaguesPresenter> membersInjector,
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
    public LeaguesPresenter get() {
        return newInstance();
    }

    public LeaguesPresenter newInstance() {
        LeaguesPresenter instance = new LeaguesPresenter(contextProvider.get(), apiProvider.get());
        // Without this step leaguesSource stays null, and the first league task would fail in
        // loadData.
        membersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Static entry point that wraps the three arguments in a new factory.
     */
    public static Factory<LeaguesPresenter> create(MembersInjector<LeaguesPresenter> membersInjector,
                                                 Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new LeaguesPresenterFactory(membersInjector, contextProvider, apiProvider);
    }
}
