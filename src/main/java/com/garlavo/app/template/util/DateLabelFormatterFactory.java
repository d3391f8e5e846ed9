/*
 * Builds DateLabelFormatter instances for Dagger, running the members injector on each new
 * instance before returning it.
 */
package com.garlavo.app.template.util;

import dagger.internal.Factory;
import dagger.MembersInjector;

public final class DateLabelFormatterFactory implements Factory<DateLabelFormatter> {

    public DateLabelFormatterFactory(MembersInjector<DateLabelFormatter> membersInjector) {

        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override public DateLabelFormatter get() {

        // No caching here: every get() builds a new formatter.
        return createInstance();
    }

    public DateLabelFormatter createInstance() {

        DateLabelFormatter instance = new DateLabelFormatter();
        // Injection runs before the instance is handed out, so callers never see it uninjected.
        membersInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<DateLabelFormatter> create(
        MembersInjector<DateLabelFormatter> membersInjector) {

        return new DateLabelFormatterFactory(membersInjector);
    }
    private final MembersInjector<DateLabelFormatter> membersInjector;
}
