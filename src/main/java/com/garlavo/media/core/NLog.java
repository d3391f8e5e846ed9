/*
 * Forwards debug messages to android.util.Log under the caller's tag, and exceptions with their
 * stack trace under one fixed tag.
 */
package com.garlavo.media.core;

import android.util.Log;

/**
 * The player library's log.
 */
public final class NLog {
    private static final String TAG = "NeuPlayer";

    private NLog() {}

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void exception(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
