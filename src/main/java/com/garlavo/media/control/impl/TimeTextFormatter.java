/*
 * Formats playback times as h:mm:ss through a reused StringBuilder and Formatter, with fixed text
 * for live and empty times. Elapsed-time text is cached for the last millisecond value.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.VideoController;

import java.util.Formatter;
import java.util.Locale;

public class TimeTextFormatter implements VideoController.TimeFormatter {

    private final StringBuilder builder;

    private final Formatter formatter;

    private long lastSeconds;

    private String cachedText;

    public TimeTextFormatter() {
        builder = new StringBuilder();
        formatter = new Formatter(builder, Locale.US);
    }

    @Override
    public CharSequence formatEmpty() {
        return "--:--:--";
    }

    @Override
    public CharSequence formatTime(long millis, boolean live) {
        // The cache is keyed on exact milliseconds, so any change formats again. 0 or a negative
        // value shows the empty placeholder.
        return live ? "LIVE" :
                millis <= 0 ?
                        formatEmpty() :
                        cachedText == null || lastSeconds != millis ?
                                (cachedText = formatClock(lastSeconds = millis, false)) :
                                cachedText;
    }

    @Override
    public CharSequence formatTimeRemaining(long millis, boolean live) {
        // Live streams with positive remaining time show "-0:00:00". Otherwise millis is formatted
        // as given, with a leading minus only when live.
        return formatClock(live && millis > 0 ? 0 : millis, live);
    }

    private String formatClock(long millis, boolean live) {
        // Rounds to the nearest second: 3725400 ms becomes 3725 s, shown as "1:02:05".
        final int totalSeconds = (int) (Math.abs(500 + millis) / 1000);
        final int hours = totalSeconds / 3600;
        final int minutes = (totalSeconds / 60) % 60;
        final int seconds = totalSeconds % 60;

        final StringBuilder builder = this.builder;
        builder.setLength(0);
        if (live) {
            builder.append("-");
        }
        formatter.format("%d:%02d:%02d", hours, minutes, seconds);
        return builder.toString();
    }

}
