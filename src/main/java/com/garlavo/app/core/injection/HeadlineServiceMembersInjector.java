package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.mapper.HeadLineConverter;

@SuppressWarnings({"ALL", "unchecked", "rawtypes"})
public final class HeadlineServiceMembersInjector implements b.b_2<HeadlineService> {
    private final javax.a.a_2<APIManager> apiManagerProvider;
    private final javax.a.a_2<HeadLineConverter> mapperProvider;

    public HeadlineServiceMembersInjector(javax.a.a_2<APIManager> apiManagerProvider, javax.a.a_2<HeadLineConverter> mapperProvider) {  
        assert apiManagerProvider != null;
        this.apiManagerProvider = apiManagerProvider;
        assert mapperProvider != null;
        this.mapperProvider = mapperProvider;
    }

    // Fails fast on null, then sets both fields from their providers once each.
    @Override
    public void a(HeadlineService instance) {
        if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiManager = apiManagerProvider.get();
    instance.headlineMapper = mapperProvider.get();
    }

    public static b.b_2<HeadlineService> create(javax.a.a_2<APIManager> apiManagerProvider, javax.a.a_2<HeadLineConverter> mapperProvider) {
        return new HeadlineServiceMembersInjector(apiManagerProvider, mapperProvider);
    }
}
