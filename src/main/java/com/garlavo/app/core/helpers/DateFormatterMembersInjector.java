/*
 * Fills DateFormatter's package-private config field from a Provider, which requires this class to
 * sit in the same package; create() is the static factory that wraps a provider.
 */
package com.garlavo.app.core.helpers;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garlavo.engine.application.config2.ConfigManager;

public final class DateFormatterMembersInjector implements MembersInjector<DateFormatter> {
    private final Provider<ConfigManager> configProvider;

    public DateFormatterMembersInjector(Provider<ConfigManager> configProvider) {
        // Java assertions run only when enabled, so a null provider usually passes here and fails
        // later in injectMembers.
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    @Override
    public void injectMembers(DateFormatter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // provider.get() is called on every injection, so whether instances share one
            // ConfigManager depends on the provider.
            instance.config = configProvider.get();
        }
    }

    public static MembersInjector<DateFormatter> create(Provider<ConfigManager> configProvider) {
        return new DateFormatterMembersInjector(configProvider);
    }

}
