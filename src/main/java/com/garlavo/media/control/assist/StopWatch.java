/*
 * Accumulates uptime intervals: start stamps the time, accumulate adds the time since that stamp
 * to the total, and pause stops all further accumulation until reset.
 */
package com.garlavo.media.control.assist;

import android.os.SystemClock;

public class StopWatch {

    private boolean paused = false;
    private long startTime;
    private long elapsed;

    public void reset() {
        startTime = 0;
        elapsed = 0;
        paused = false;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    public void accumulate() {
        // A start time of zero means no interval is open, so repeated accumulate calls add nothing
        // twice.
        if (paused || startTime <= 0) return;
        elapsed += SystemClock.uptimeMillis() - startTime;
        startTime = 0;
    }

    public void pause() {
        accumulate();
        paused = true;
    }

    public long getElapsed() {
        return elapsed;
    }
}
