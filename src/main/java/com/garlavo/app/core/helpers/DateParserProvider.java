/*
 * Factory that hands out a fresh DateParser on each get(), constructing it and then running the
 * members injector so config is already set when the caller receives it. Each parser caches its
 * own local zone, so parsers from separate calls share no state.
 */
package com.garlavo.app.core.helpers;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class DateParserProvider implements Factory<DateParser> {
    private final MembersInjector<DateParser> dateParserMembersInjector;

    @Override
    public DateParser get() {
        return createParser();
    }

    public DateParserProvider(MembersInjector<DateParser> dateParserMembersInjector) {
        assert dateParserMembersInjector != null;
        this.dateParserMembersInjector = dateParserMembersInjector;
    }

    /**
     * Skipping the injection step would leave config null and make parseLocal and parseDate fail.
     */
    public DateParser createParser() {
        DateParser dateParser = new DateParser();
        dateParserMembersInjector.injectMembers(dateParser);
        return dateParser;
    }

    public static Factory<DateParser> create(MembersInjector<DateParser> dateParserMembersInjector) {
        return new DateParserProvider(dateParserMembersInjector);
    }
}
