/*
 * Fills both package-private dependencies of ScheduleRepository from their Providers, one
 * Provider.get() each per injectMembers call.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.mapper.ScheduleConverter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ScheduleRepositoryMembersInjector
        implements MembersInjector<ScheduleRepository> {
    private final Provider<APIManager> apiManagerProvider;
    private final Provider<ScheduleConverter> scheduleConverterProvider;

    public ScheduleRepositoryMembersInjector(
            Provider<APIManager> apiManagerProvider,
            Provider<ScheduleConverter> scheduleConverterProvider) {
        // These asserts run only when assertions are enabled, so null Providers otherwise surface
        // at the first injectMembers call.
        assert apiManagerProvider != null;
        this.apiManagerProvider = apiManagerProvider;
        assert scheduleConverterProvider != null;
        this.scheduleConverterProvider = scheduleConverterProvider;
    }

    @Override
    public void injectMembers(ScheduleRepository instance) {
        // Fails on a null target with a message before either field is written.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // loadSchedule needs both fields, while loadScoreboardSchedule uses only apiManager.
        instance.apiManager = apiManagerProvider.get();
        instance.scheduleConverter = scheduleConverterProvider.get();
    }

    public static MembersInjector<ScheduleRepository> create(
            Provider<APIManager> apiManagerProvider,
            Provider<ScheduleConverter> scheduleConverterProvider) {
        // Argument order matches the constructor: API manager provider first, converter provider
        // second.
        return new ScheduleRepositoryMembersInjector(apiManagerProvider, scheduleConverterProvider);
    }
}
