package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

/**
 * Creates a fresh GamesPresenter on every get and injects its fields after construction.
 */
public final class GamesPresenterFactory implements b.a_2<GamesPresenter> {
    private final b.b_2<GamesPresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public GamesPresenterFactory(b.b_2<GamesPresenter> membersInjector,
                                 Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        // Assertions only; with them off, a null provider surfaces at get.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    @Override
    public GamesPresenter get() {
        return newInstance();
    }

    public GamesPresenter newInstance() {
        GamesPresenter instance = new GamesPresenter(contextProvider.get(), apiProvider.get());
        // gamesSource stays null until this line runs.
        membersInjector.a(instance);
        return instance;
    }

    public static b.a_2<GamesPresenter> create(b.b_2<GamesPresenter> membersInjector,
                                               Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new GamesPresenterFactory(membersInjector, contextProvider, apiProvider);
    }
}
