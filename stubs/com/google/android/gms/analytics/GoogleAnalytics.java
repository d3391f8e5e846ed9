/*
 * Stand-in for Google Analytics (Play Services analytics; the served 8.4.0 can't run over the Play Services
 * basement that Cast needs): one instance per application, whose trackers keep each hit they are sent in hits
 * (for a test to read) and log it. Nothing is sent out.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private int logLevel;

    /** The hits all trackers of this instance were sent, in order. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // Another application context replaces the instance and its hits; the library keeps one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Logger getLogger() {
        return level -> logLevel = level;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    boolean isVerbose() {
        return logLevel == 0;
    }
}
