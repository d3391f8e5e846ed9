/*
 * Builds GamesPresenter instances for Dagger. Each get call constructs a presenter from the
 * current Context and LoaderState providers and then runs the members injector on it, which fills
 * gamesSource. The presenter must exist before injection, so construction comes first. Nothing is
 * cached, so every get returns a new presenter.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;
import dagger.internal.Factory;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

public final class GamesPresenterFactory implements Factory<GamesPresenter> {
    private final MembersInjector<GamesPresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public GamesPresenterFactory(MembersInjector<GamesPresenter> membersInjector,
                                 Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        // The asserts check for null only when Java assertions are enabled; otherwise a null is
        // stored and fails later, inside get.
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
        // Both providers are asked anew on every call.
        GamesPresenter instance = new GamesPresenter(contextProvider.get(), apiProvider.get());
        membersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Static entry point that wraps the three arguments in a new factory.
     */
    public static Factory<GamesPresenter> create(MembersInjector<GamesPresenter> membersInjector,
                                               Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new GamesPresenterFactory(membersInjector, contextProvider, apiProvider);
    }
}
