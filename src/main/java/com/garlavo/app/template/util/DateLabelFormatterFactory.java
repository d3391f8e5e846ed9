package com.garlavo.app.template.util;

import b.a_2;
import b.b_2;

/**
 * Builds DateLabelFormatter instances and runs the given members injector on each one before
 * returning it.
 */
public final class DateLabelFormatterFactory implements a_2<DateLabelFormatter> {

    public DateLabelFormatterFactory(b_2<DateLabelFormatter> membersInjector) {

        // The check only runs with assertions enabled; otherwise a null injector fails later, on
        // the first createInstance.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override public DateLabelFormatter get() {

        return createInstance();
    }

    /**
     * Each call yields a new instance, so nothing is shared between callers.
     */
    public DateLabelFormatter createInstance() {

        DateLabelFormatter instance = new DateLabelFormatter();
        membersInjector.a(instance);
        return instance;
    }

    public static a_2<DateLabelFormatter> create(
        b_2<DateLabelFormatter> membersInjector) {

        return new DateLabelFormatterFactory(membersInjector);
    }
    private final b_2<DateLabelFormatter> membersInjector;
}
