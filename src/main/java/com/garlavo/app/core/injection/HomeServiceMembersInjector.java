/*
 * Fills HomeService's three package-private fields (API manager, image path builder and lead
 * converter) from providers given at construction, for the factory to call on each new service.
 */
package com.garlavo.app.core.injection;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.mapper.DynamicLeadConverter;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HomeServiceMembersInjector implements MembersInjector<HomeService> {
    private final Provider<APIManager> apiManagerProvider;
    private final Provider<ImagePathBuilder> imageUrlBuilderProvider;
    private final Provider<DynamicLeadConverter> leadMapperProvider;

    public HomeServiceMembersInjector(Provider<APIManager> apiManagerProvider, Provider<ImagePathBuilder> imageUrlBuilderProvider, Provider<DynamicLeadConverter> leadMapperProvider) {  
        // These checks run only with assertions enabled; without them a null provider fails at the
        // first injectMembers call.
        assert apiManagerProvider != null;
        this.apiManagerProvider = apiManagerProvider;
        assert imageUrlBuilderProvider != null;
        this.imageUrlBuilderProvider = imageUrlBuilderProvider;
        assert leadMapperProvider != null;
        this.leadMapperProvider = leadMapperProvider;
    }

    @Override
    public void injectMembers(HomeService instance) {
        // A null target throws at once, before any provider is asked for a value.
        if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked again for every service, so sharing between services depends on the
    // providers' scope.
    instance.apiManager = apiManagerProvider.get();
    instance.imageUrlBuilder = imageUrlBuilderProvider.get();
    instance.leadMapper = leadMapperProvider.get();
    }

    public static MembersInjector<HomeService> create(Provider<APIManager> apiManagerProvider, Provider<ImagePathBuilder> imageUrlBuilderProvider, Provider<DynamicLeadConverter> leadMapperProvider) {
        return new HomeServiceMembersInjector(apiManagerProvider, imageUrlBuilderProvider, leadMapperProvider);
    }
}
