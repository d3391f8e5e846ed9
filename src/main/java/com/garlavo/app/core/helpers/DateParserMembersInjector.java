/*
 * Sets DateParser's package-private config field from a Provider. This must happen before the
 * parser's first local-zone parse, because the zone is read from config at that point. create()
 * wraps a provider.
 */
package com.garlavo.app.core.helpers;

import dagger.MembersInjector;
import javax.inject.Provider;

import com.garlavo.engine.application.config2.ConfigManager;

public final class DateParserMembersInjector implements MembersInjector<DateParser> {
    private final Provider<ConfigManager> configProvider;

    public DateParserMembersInjector(Provider<ConfigManager> configProvider) {
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    @Override
    public void injectMembers(DateParser instance) {
        // Injecting into null fails fast with an explicit message instead of a later, less clear
        // error.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.config = configProvider.get();
        }
    }

    public static MembersInjector<DateParser> create(Provider<ConfigManager> configProvider) {
        return new DateParserMembersInjector(configProvider);
    }

}
