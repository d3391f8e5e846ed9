package com.garlavo.android.chromecast.util;

import android.util.Log;

/**
 * Logging for the ChromeCast classes: one tag per class, all under a common prefix so the cast
 * log lines can be filtered together.
 */
public final class CastLog {
    /**
     * The prefix takes 7 characters of each tag: CastQueue gets the tag NLCast.CastQueue.
     */
    private static final String PREFIX = "NLCast.";

    private CastLog() {
    }

    public static String makeTag(Class<?> cls) {
        return PREFIX + cls.getSimpleName();
    }

    /**
     * Same result as makeTag.
     */
    public static String tagFor(Class<?> cls) {
        return makeTag(cls);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void i(String tag, String message, Exception e) {
        Log.i(tag, message, e);
    }

    /** Traces of the cast session events (callbacks, sent media). */
    public static void log(String tag, String message) {
        // Logs at debug level, the same as d.
        Log.d(tag, message);
    }
}
