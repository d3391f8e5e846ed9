package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

/**
 * Makes a new LeaguesPresenter on every get, then fills its injected fields.
 */
public final class LeaguesPresenterFactory implements b.a_2<LeaguesPresenter> {
    private final b.b_2<LeaguesPresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public LeaguesPresenterFactory(b.b_2<LeaguesPresenter> membersInjector,
                                   Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        // Only checked when assertions are enabled; a null provider otherwise fails at get.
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
        // Injection happens after the constructor, so injected fields are unset there.
        membersInjector.a(instance);
        return instance;
    }

    public static b.a_2<LeaguesPresenter> create(b.b_2<LeaguesPresenter> membersInjector,
                                                 Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new LeaguesPresenterFactory(membersInjector, contextProvider, apiProvider);
    }
}
