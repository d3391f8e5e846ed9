/*
 * Stand-in for the Urban Airship SDK (not served): app foreground tracking. It counts the started
 * activities; there is no analytics server to send events to.
 */
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

public class Analytics {

    private static int startedActivities;

    /**
     * This only logs; the SDK also records analytics events and sends them to its server.
     */
    public static synchronized void activityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            Log.d("UAirship", "App foreground: " + activity);
        }
    }

    public static synchronized void activityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            Log.d("UAirship", "App background: " + activity);
        }
    }
}
