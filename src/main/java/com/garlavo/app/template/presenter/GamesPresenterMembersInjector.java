package com.garlavo.app.template.presenter;

import com.garlavo.app.core.injection.HeadlineService;
import com.garlavo.app.core.loader.BaseLoader;

import javax.inject.Provider;

/**
 * Injects GamesPresenter. BaseLoader fields come first, then gamesSource.
 */
public final class GamesPresenterMembersInjector implements b.b_2<GamesPresenter> {
    private final b.b_2<BaseLoader> supertypeInjector;

    private final Provider<HeadlineService> gamesSourceProvider;

    public GamesPresenterMembersInjector(b.b_2<BaseLoader> supertypeInjector,
                                         Provider<HeadlineService> gamesSourceProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert gamesSourceProvider != null;
        this.gamesSourceProvider = gamesSourceProvider;
    }

    @Override
    public void a(GamesPresenter instance) {
        // Null is refused up front, not leaving injection half done.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype first, so base state is ready before the subclass field.
        supertypeInjector.a(instance);
        instance.gamesSource = gamesSourceProvider.get();
    }

    public static b.b_2<GamesPresenter> create(b.b_2<BaseLoader> supertypeInjector,
                                               Provider<HeadlineService> gamesSourceProvider) {
        return new GamesPresenterMembersInjector(supertypeInjector, gamesSourceProvider);
    }
}
