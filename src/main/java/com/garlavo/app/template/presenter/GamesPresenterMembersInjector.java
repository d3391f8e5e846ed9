/*
 * Fills the injected fields of an existing GamesPresenter. The BaseLoader fields are filled
 * through the supertype injector first, and gamesSource is filled from its provider after that.
 * The provider is asked again on every injectMembers call.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;

import com.garlavo.app.core.injection.HeadlineService;
import com.garlavo.app.core.loader.BaseLoader;

import javax.inject.Provider;

public final class GamesPresenterMembersInjector implements MembersInjector<GamesPresenter> {
    private final MembersInjector<BaseLoader> supertypeInjector;

    private final Provider<HeadlineService> gamesSourceProvider;

    public GamesPresenterMembersInjector(MembersInjector<BaseLoader> supertypeInjector,
                                         Provider<HeadlineService> gamesSourceProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert gamesSourceProvider != null;
        this.gamesSourceProvider = gamesSourceProvider;
    }

    @Override
    public void injectMembers(GamesPresenter instance) {
        // A null instance fails here with a clear message, before the supertype injector is
        // reached.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base class fields are filled before the subclass field, in the same order as
        // construction.
        supertypeInjector.injectMembers(instance);
        instance.gamesSource = gamesSourceProvider.get();
    }

    public static MembersInjector<GamesPresenter> create(MembersInjector<BaseLoader> supertypeInjector,
                                               Provider<HeadlineService> gamesSourceProvider) {
        return new GamesPresenterMembersInjector(supertypeInjector, gamesSourceProvider);
    }
}
