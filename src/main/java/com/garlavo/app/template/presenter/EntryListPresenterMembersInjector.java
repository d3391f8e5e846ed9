/*
 * Fills the injectable fields of an EntryListPresenter in two steps: the BaseLoader injector
 * handles the inherited fields, then entryService is taken from its provider. The static create
 * method is the entry point used to wire it.
 */
package com.garlavo.app.template.presenter;

import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.app.template.data.StandingsFetcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EntryListPresenterMembersInjector implements MembersInjector<EntryListPresenter> {

    private final MembersInjector<BaseLoader> parentInjector;
    private final Provider<StandingsFetcher> entryServiceProvider;

    public EntryListPresenterMembersInjector(
            MembersInjector<BaseLoader> parentInjector,
            Provider<StandingsFetcher> entryServiceProvider) {
        assert parentInjector != null;
        this.parentInjector = parentInjector;
        assert entryServiceProvider != null;
        this.entryServiceProvider = entryServiceProvider;
    }

    @Override
    public void injectMembers(EntryListPresenter instance) {
        if (instance == null) {
            // A null instance fails here, before either injector step is tried.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Parent fields are filled first, so BaseLoader members are set up before the subclass
        // field.
        parentInjector.injectMembers(instance);
        // Each injection asks the provider again, so the instance is whatever that provider
        // returns.
        instance.entryService = entryServiceProvider.get();
    }

    public static MembersInjector<EntryListPresenter> create(
            MembersInjector<BaseLoader> parentInjector,
            Provider<StandingsFetcher> entryServiceProvider) {
        return new EntryListPresenterMembersInjector(parentInjector, entryServiceProvider);
    }
}
