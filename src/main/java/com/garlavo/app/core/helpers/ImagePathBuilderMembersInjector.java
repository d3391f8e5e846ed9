/*
 * Fills ImagePathBuilder's package-visible context and protected config fields, each from its own
 * Provider, so that a builder made with the no-argument constructor becomes usable; create() is
 * the static factory around the two providers.
 */
package com.garlavo.app.core.helpers;

import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garlavo.engine.application.config2.ConfigManager;

public final class ImagePathBuilderMembersInjector implements MembersInjector<ImagePathBuilder> {
    private final Provider<Context> contextProvider;
    private final Provider<ConfigManager> configProvider;

    public ImagePathBuilderMembersInjector(Provider<Context> contextProvider, Provider<ConfigManager> configProvider) {
        // Each assertion checks only when Java assertions are enabled; otherwise a null provider
        // surfaces as a NullPointerException at injection time.
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    @Override
    public void injectMembers(ImagePathBuilder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Both providers are queried on every call, so the builder gets whatever instances
            // they supply at that moment.
            instance.context = contextProvider.get();
            instance.config = configProvider.get();
        }
    }

    public static MembersInjector<ImagePathBuilder> create(Provider<Context> contextProvider, Provider<ConfigManager> configProvider) {
        return new ImagePathBuilderMembersInjector(contextProvider, configProvider);
    }

}
