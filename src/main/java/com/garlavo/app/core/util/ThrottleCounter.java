/*
 * Counts down from total on each consume and refills to total when at least intervalMillis have
 * passed since the previous consume. With total 3 and 2000 ms, calls 100 ms apart return 2, 1, 0,
 * 0, and a call after a 2000 ms gap returns 2 again.
 */
package com.garlavo.app.core.util;

import android.content.Context;
import android.os.SystemClock;

public class ThrottleCounter {
    private final Context context;
    private final int total;
    private final long intervalMillis;
    private long lastTime;
    private int remaining;

    public ThrottleCounter(Context context, int total) {
        this(context, total, 2000L);
    }

    public ThrottleCounter(Context context, int total, long interval) {
        if(total <= 0) {
            throw new IllegalArgumentException("Total count cannot be less than 1.");
        }

        this.total = total;
        this.intervalMillis = interval;
        this.context = context;
        reset();
    }

    public ThrottleCounter reset() {
        remaining = total;
        return this;
    }

    public int consume() {
        long lastTime = this.lastTime;
        long now = this.lastTime = SystemClock.uptimeMillis();

        // Calls spaced closer than the interval never refill, since the gap is measured from the
        // last call; a negative interval turns refilling off, leaving only reset.
        if(intervalMillis >= 0 && (now - lastTime) >= intervalMillis) {
            remaining = total;
        }

        // remaining keeps falling below zero, but the result is clamped to 0.
        return Math.max(--remaining, 0);
    }
}
