/*
 * Builds MvpdSignInPresenter instances for Dagger. Each get call builds a new presenter from a
 * provided Context and LoaderState, then runs the members injector on it, so mvpdService is set
 * before the presenter is returned. The static create method wires the three dependencies into a
 * factory.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MvpdSignInPresenterFactory implements Factory<MvpdSignInPresenter> {
    private final MembersInjector<MvpdSignInPresenter> presenterInjector;
    private final Provider<Context> contextProvider;
    private final Provider<LoaderState> serviceProvider;

    @Override
    public MvpdSignInPresenter get() {
        return createPresenter();
    }

    public MvpdSignInPresenterFactory(
            MembersInjector<MvpdSignInPresenter> presenterInjector,
            Provider<Context> contextProvider,
            Provider<LoaderState> serviceProvider
    ) {
        // These null checks only apply when assertions are enabled; otherwise a null provider
        // fails later, inside createPresenter.
        assert presenterInjector != null;
        this.presenterInjector = presenterInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
    }

    public MvpdSignInPresenter createPresenter() {
        // Providers are read on every call, and no presenter is reused between calls.
        MvpdSignInPresenter presenter = new MvpdSignInPresenter(contextProvider.get(), serviceProvider.get());
        // Must run after the constructor; skipping it would leave mvpdService null, and every load
        // method would then fail.
        presenterInjector.injectMembers(presenter);
        return presenter;
    }

    /**
     * Has no logic of its own; it only forwards to the constructor, so the same assert checks
     * apply.
     */
    public static Factory<MvpdSignInPresenter> create(
            MembersInjector<MvpdSignInPresenter> presenterInjector,
            Provider<Context> contextProvider,
            Provider<LoaderState> serviceProvider
    ) {
        return new MvpdSignInPresenterFactory(presenterInjector, contextProvider, serviceProvider);
    }
}
