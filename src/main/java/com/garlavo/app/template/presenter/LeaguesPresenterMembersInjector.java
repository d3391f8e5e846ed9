/*
 * Fills the injected fields of an existing LeaguesPresenter. The BaseLoader fields are filled
 * through the supertype injector first, and then leaguesSource comes from its provider. The
 * provider is asked again on every injectMembers call.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;

import com.garlavo.app.core.injection.SportsLeaguesFetcher;
import com.garlavo.app.core.loader.BaseLoader;

import javax.inject.Provider;

public final class LeaguesPresenterMembersInjector implements MembersInjector<LeaguesPresenter> {
    private final MembersInjector<BaseLoader> supertypeInjector;

    private final Provider<SportsLeaguesFetcher> leaguesSourceProvider;

    public LeaguesPresenterMembersInjector(MembersInjector<BaseLoader> supertypeInjector,
                                           Provider<SportsLeaguesFetcher> leaguesSourceProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert leaguesSourceProvider != null;
        this.leaguesSourceProvider = leaguesSourceProvider;
    }

    @Override
    public void injectMembers(LeaguesPresenter instance) {
        // A null instance fails here with a clear message, before the supertype injector runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base class fields are filled before the subclass field, in the same order as
        // construction.
        supertypeInjector.injectMembers(instance);
        instance.leaguesSource = leaguesSourceProvider.get();
    }

    /**
     * Static entry point that wraps both arguments in a new injector.
     */
    public static MembersInjector<LeaguesPresenter> create(MembersInjector<BaseLoader> supertypeInjector,
                                                 Provider<SportsLeaguesFetcher> leaguesSourceProvider) {
        return new LeaguesPresenterMembersInjector(supertypeInjector, leaguesSourceProvider);
    }
}
