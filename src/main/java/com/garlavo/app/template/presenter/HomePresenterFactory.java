package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.asyncload.LoaderState;

import javax.inject.Provider;

/**
 * Builds a fresh HomePresenter on every get, then runs field injection.
 */
public final class HomePresenterFactory implements b.a_2<HomePresenter> {
    private final b.b_2<HomePresenter> membersInjector;

    private final Provider<Context> contextProvider;

    private final Provider<LoaderState> apiProvider;

    public HomePresenterFactory(b.b_2<HomePresenter> membersInjector,
                                Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        // Checked only with assertions on; otherwise a null provider fails at get.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert apiProvider != null;
        this.apiProvider = apiProvider;
    }

    @Override
    public HomePresenter get() {
        return newInstance();
    }

    public HomePresenter newInstance() {
        HomePresenter instance = new HomePresenter(contextProvider.get(), apiProvider.get());
        // Injected fields, schedulePresenter among them, are null until this call.
        membersInjector.a(instance);
        return instance;
    }

    public static b.a_2<HomePresenter> create(b.b_2<HomePresenter> membersInjector,
                                              Provider<Context> contextProvider, Provider<LoaderState> apiProvider) {
        return new HomePresenterFactory(membersInjector, contextProvider, apiProvider);
    }
}
