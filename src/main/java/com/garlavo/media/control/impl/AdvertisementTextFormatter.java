/*
 * Formats ad-break progress text for the advertisement controller: a range label such as "AD 1 :
 * 3" and a label of rounded seconds. Both go through one shared Formatter that writes into one
 * reused StringBuilder. Each result is copied out with toString before it is returned. Calls on
 * one instance must not overlap, since they share that builder.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.AdvertisementController;

import java.util.Formatter;
import java.util.Locale;

public class AdvertisementTextFormatter implements AdvertisementController.ProgressFormatter {

    private static final CharSequence EMPTY = "";

    private final StringBuilder builder;

    private final Formatter formatter;

    private String adFormat;

    private String timeFormat;

    public AdvertisementTextFormatter() {
        this("AD %d : %d", ":%02d");
    }

    public AdvertisementTextFormatter(String adFormat, String timeFormat) {
        builder = new StringBuilder();
        formatter = new Formatter(builder, Locale.US);

        setAdFormat(adFormat);
        setTimeFormat(timeFormat);
    }

    public void setAdFormat(String adFormat) {
        if (adFormat == null) {
            throw new NullPointerException("Format must not be null.");
        }
        this.adFormat = adFormat;
    }

    public void setTimeFormat(String timeFormat) {
        if (timeFormat == null) {
            throw new NullPointerException("Format must not be null.");
        }
        this.timeFormat = timeFormat;
    }

    @Override
    public CharSequence formatRange(int index, int adCount) {
        // A break with a single ad gets empty text. With index 2 and adCount 3, the default format
        // gives "AD 2 : 3".
        return adCount > 1 ?
                formatText(adFormat, index, adCount) :
                EMPTY;
    }

    @Override
    public CharSequence formatPosition(long positionMillis) {
        // Adding 500 before dividing rounds to the nearest second. 1499 ms gives 1, and 1500 ms
        // gives 2, shown as ":02" by the default time format.
        int seconds = (int) (Math.abs(500 + positionMillis) / 1000);
        return formatText(timeFormat, seconds);
    }

    private CharSequence formatText(String format, Object... args) {
        final StringBuilder builder = this.builder;
        // The builder is cleared so the formatter's output replaces the previous call's text
        // instead of appending to it.
        builder.setLength(0);
        formatter.format(format, args);

        return builder.toString();
    }

}
