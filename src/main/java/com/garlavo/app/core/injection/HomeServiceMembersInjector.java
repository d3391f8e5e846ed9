package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.mapper.DynamicLeadConverter;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HomeServiceMembersInjector implements b.b_2<HomeService> {
    private final javax.a.a_2<APIManager> apiManagerProvider;
    private final javax.a.a_2<ImagePathBuilder> imageUrlBuilderProvider;
    private final javax.a.a_2<DynamicLeadConverter> leadMapperProvider;

    public HomeServiceMembersInjector(javax.a.a_2<APIManager> apiManagerProvider, javax.a.a_2<ImagePathBuilder> imageUrlBuilderProvider, javax.a.a_2<DynamicLeadConverter> leadMapperProvider) {  
        assert apiManagerProvider != null;
        this.apiManagerProvider = apiManagerProvider;
        assert imageUrlBuilderProvider != null;
        this.imageUrlBuilderProvider = imageUrlBuilderProvider;
        assert leadMapperProvider != null;
        this.leadMapperProvider = leadMapperProvider;
    }

    // Fails fast on null and gets each of the three dependencies once.
    @Override
    public void a(HomeService instance) {
        if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
    instance.imageUrlBuilder = imageUrlBuilderProvider.get();
    instance.leadMapper = leadMapperProvider.get();
    }

    public static b.b_2<HomeService> create(javax.a.a_2<APIManager> apiManagerProvider, javax.a.a_2<ImagePathBuilder> imageUrlBuilderProvider, javax.a.a_2<DynamicLeadConverter> leadMapperProvider) {
        return new HomeServiceMembersInjector(apiManagerProvider, imageUrlBuilderProvider, leadMapperProvider);
    }
}
