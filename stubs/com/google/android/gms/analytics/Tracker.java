/*
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): send adds the tracker's id and screen name to
 * the hit and keeps it in its GoogleAnalytics' hits.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final Map<String, String> params = new HashMap<>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        params.put("&tid", trackingId);
    }

    /**
     * These three switches do nothing here, unlike in the library.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setAnonymizeIp(boolean anonymize) {
        params.put("&aip", anonymize ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        analytics.hits.add(sent);
        Log.println(analytics.isVerbose() ? Log.VERBOSE : Log.INFO, "GoogleAnalytics", "hit " + sent);
    }
}
