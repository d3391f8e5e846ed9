/*
 * Stand-in for the MobileAppTracker (MAT) SDK's install referrer receiver (not served): it stores the
 * referrer of the INSTALL_REFERRER broadcast in the "com.mobileapptracker" preferences, where
 * MobileAppTracker.measureSession() reads it for attribution.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) {
            context.getSharedPreferences(MobileAppTracker.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(MobileAppTracker.KEY_REFERRER, referrer).apply();
        }
    }
}
