/*
 * Fills HeadlineService's package-private apiManager and headlineMapper fields from two providers,
 * for the factory to call on each new service.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.mapper.HeadLineConverter;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HeadlineServiceMembersInjector implements MembersInjector<HeadlineService> {
    private final Provider<APIManager> apiManagerProvider;
    private final Provider<HeadLineConverter> mapperProvider;

    public HeadlineServiceMembersInjector(Provider<APIManager> apiManagerProvider, Provider<HeadLineConverter> mapperProvider) {  
        // These assertions are active only when the JVM enables them; otherwise a null provider
        // fails at the first injectMembers call.
        assert apiManagerProvider != null;
        this.apiManagerProvider = apiManagerProvider;
        assert mapperProvider != null;
        this.mapperProvider = mapperProvider;
    }

    @Override
    public void injectMembers(HeadlineService instance) {
        if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks both providers again, so whether services share these objects depends on how
    // the providers are scoped.
    instance.apiManager = apiManagerProvider.get();
    instance.headlineMapper = mapperProvider.get();
    }

    public static MembersInjector<HeadlineService> create(Provider<APIManager> apiManagerProvider, Provider<HeadLineConverter> mapperProvider) {
        return new HeadlineServiceMembersInjector(apiManagerProvider, mapperProvider);
    }
}
