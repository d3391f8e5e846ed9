/*
 * Fills the injected fields of an existing HomePresenter. The BaseLoader fields are filled through
 * the supertype injector first. The lead source, headline source and SchedulePresenter then come
 * from their own providers. Each injectMembers call asks all three providers again.
 */
package com.garlavo.app.template.presenter;

import dagger.MembersInjector;

import com.garlavo.app.core.injection.HeadlineService;
import com.garlavo.app.core.injection.HomeService;
import com.garlavo.app.core.loader.BaseLoader;

import javax.inject.Provider;

public final class HomePresenterMembersInjector implements MembersInjector<HomePresenter> {
    private final MembersInjector<BaseLoader> supertypeInjector;

    /**
     * Supplies the source whose getHome call LeadTask makes.
     */
    private final Provider<HomeService> leadSourceProvider;

    /**
     * Supplies the source whose getHeadlines call HeadlineTask makes.
     */
    private final Provider<HeadlineService> headlineSourceProvider;

    /**
     * Supplies the SchedulePresenter that loads the schedule part of home and is released by
     * HomePresenter's own release.
     */
    private final Provider<SchedulePresenter> scheduleProvider;

    public HomePresenterMembersInjector(MembersInjector<BaseLoader> supertypeInjector,
                                        Provider<HomeService> leadSourceProvider,
                                        Provider<HeadlineService> headlineSourceProvider,
                                        Provider<SchedulePresenter> scheduleProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert leadSourceProvider != null;
        this.leadSourceProvider = leadSourceProvider;
        assert headlineSourceProvider != null;
        this.headlineSourceProvider = headlineSourceProvider;
        assert scheduleProvider != null;
        this.scheduleProvider = scheduleProvider;
    }

    @Override
    public void injectMembers(HomePresenter instance) {
        // A null instance fails here with a clear message, before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base class fields are filled before the subclass fields, in the same order as
        // construction.
        supertypeInjector.injectMembers(instance);
        instance.leadSource = leadSourceProvider.get();
        instance.headlineSource = headlineSourceProvider.get();
        // This field must be set before loadHome or release is called on the instance; both
        // dereference it.
        instance.schedulePresenter = scheduleProvider.get();
    }

    /**
     * Static entry point that passes all four arguments to a new injector.
     */
    public static MembersInjector<HomePresenter> create(MembersInjector<BaseLoader> supertypeInjector,
                                              Provider<HomeService> leadSourceProvider,
                                              Provider<HeadlineService> headlineSourceProvider,
                                              Provider<SchedulePresenter> scheduleProvider) {
        return new HomePresenterMembersInjector(supertypeInjector, leadSourceProvider,
                headlineSourceProvider, scheduleProvider);
    }
}
