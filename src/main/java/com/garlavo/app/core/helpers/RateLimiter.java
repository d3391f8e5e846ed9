/*
 * Process-wide gate that returns true at most once per interval, with one static timestamp shared
 * by all callers.
 */
package com.garlavo.app.core.helpers;

public class RateLimiter {

    private static long lastRunMillis = 0;

    public static boolean isIntervalElapsed(long intervalMillis) {
        // The comparison is strictly greater: with the last run at 5000 ms and an interval of
        // 1000, a call at 6000 returns false, while one at 6001 returns true and resets the mark.
        // The initial 0 lets the first call pass.
        if ((System.currentTimeMillis() - lastRunMillis) > intervalMillis) {
            lastRunMillis = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }
}
