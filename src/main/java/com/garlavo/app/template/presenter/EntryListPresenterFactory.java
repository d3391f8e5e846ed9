/*
 * Builds EntryListPresenter instances for Dagger. Each get call reads a Context and a LoaderState
 * from the two providers, passes them to the constructor, and then runs the members injector on
 * the new object. Because injection follows construction, entryService is set before the presenter
 * is returned. Dagger code calls the static create method to wire the factory.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntryListPresenterFactory implements Factory<EntryListPresenter> {
    private final MembersInjector<EntryListPresenter> presenterInjector;
    private final Provider<Context> contextProvider;
    private final Provider<LoaderState> serviceProvider;

    @Override
    public EntryListPresenter get() {
        return createPresenter();
    }

    public EntryListPresenterFactory(
            MembersInjector<EntryListPresenter> presenterInjector,
            Provider<Context> contextProvider,
            Provider<LoaderState> serviceProvider) {
        // These asserts only run when the JVM has assertions enabled; without that, a null
        // provider is stored and fails later, inside createPresenter.
        assert presenterInjector != null;
        this.presenterInjector = presenterInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
    }

    public EntryListPresenter createPresenter() {
        // Each call builds a new presenter; nothing is cached, so two get calls return two
        // separate instances.
        EntryListPresenter presenter = new EntryListPresenter(contextProvider.get(), serviceProvider.get());
        // This must come after construction, because the presenter's fields can only be injected
        // into an object that already exists.
        presenterInjector.injectMembers(presenter);
        return presenter;
    }

    public static Factory<EntryListPresenter> create(
            MembersInjector<EntryListPresenter> presenterInjector,
            Provider<Context> contextProvider,
            Provider<LoaderState> serviceProvider) {
        return new EntryListPresenterFactory(presenterInjector, contextProvider, serviceProvider);
    }
}
