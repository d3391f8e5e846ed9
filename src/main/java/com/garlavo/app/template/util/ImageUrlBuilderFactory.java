package com.garlavo.app.template.util;

import b.a_2;
import b.b_2;

/**
 * Builds ImageUrlBuilder instances and runs the members injector on each one before returning it.
 */
public final class ImageUrlBuilderFactory implements a_2<ImageUrlBuilder> {

    public ImageUrlBuilderFactory(b_2<ImageUrlBuilder> membersInjector) {

        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override public ImageUrlBuilder get() {

        return createInstance();
    }

    /**
     * Every call builds a fresh builder. There is no caching or singleton here.
     */
    public ImageUrlBuilder createInstance() {

        ImageUrlBuilder instance = new ImageUrlBuilder();
        membersInjector.a(instance);
        return instance;
    }

    public static a_2<ImageUrlBuilder> create(b_2<ImageUrlBuilder> membersInjector) {

        return new ImageUrlBuilderFactory(membersInjector);
    }
    private final b_2<ImageUrlBuilder> membersInjector;
}
