/*
 * Builds ImageUrlBuilder instances for Dagger, running the members injector on each new instance
 * before returning it.
 */
package com.garlavo.app.template.util;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class ImageUrlBuilderFactory implements Factory<ImageUrlBuilder> {

    public ImageUrlBuilderFactory(MembersInjector<ImageUrlBuilder> membersInjector) {

        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override public ImageUrlBuilder get() {

        return createInstance();
    }

    public ImageUrlBuilder createInstance() {

        // A new builder is created on each get(); any sharing depends on how the component scopes
        // this factory.
        ImageUrlBuilder instance = new ImageUrlBuilder();
        membersInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<ImageUrlBuilder> create(MembersInjector<ImageUrlBuilder> membersInjector) {

        return new ImageUrlBuilderFactory(membersInjector);
    }
    private final MembersInjector<ImageUrlBuilder> membersInjector;
}
