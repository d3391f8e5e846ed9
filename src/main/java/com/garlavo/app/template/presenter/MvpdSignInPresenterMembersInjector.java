/*
 * Injects an MvpdSignInPresenter by first running the BaseLoader injector for the inherited fields
 * and then setting mvpdService from its provider. The static create method wraps the constructor
 * for generated wiring code.
 */
package com.garlavo.app.template.presenter;

import com.garlavo.app.core.injection.MvpdService;
import com.garlavo.app.core.loader.BaseLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MvpdSignInPresenterMembersInjector implements MembersInjector<MvpdSignInPresenter> {

    private final MembersInjector<BaseLoader> parentInjector;
    private final Provider<MvpdService> mvpdServiceProvider;

    public MvpdSignInPresenterMembersInjector(
            MembersInjector<BaseLoader> parentInjector,
            Provider<MvpdService> mvpdServiceProvider) {
        // Checked only when assertions are enabled; a null argument otherwise surfaces on the
        // first injection.
        assert parentInjector != null;
        this.parentInjector = parentInjector;
        assert mvpdServiceProvider != null;
        this.mvpdServiceProvider = mvpdServiceProvider;
    }

    @Override
    public void injectMembers(MvpdSignInPresenter instance) {
        if (instance == null) {
            // Rejects null before any provider is touched.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited members are filled before the subclass field, which keeps the parent-first
        // order.
        parentInjector.injectMembers(instance);
        // The provider is asked on each injection; whether instances are shared depends on how it
        // is bound.
        instance.mvpdService = mvpdServiceProvider.get();
    }

    public static MembersInjector<MvpdSignInPresenter> create(MembersInjector<BaseLoader> parentInjector,
                                                              Provider<MvpdService> mvpdServiceProvider) {
        return new MvpdSignInPresenterMembersInjector(parentInjector, mvpdServiceProvider);
    }
}
