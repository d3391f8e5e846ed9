/*
 * Stand-in for the AdWords conversion tracking SDK's install referrer receiver (not served): it stores
 * the referrer of the INSTALL_REFERRER broadcast in the "google_conversion" preferences, where
 * AdWordsConversionReporter reads it.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        if (referrer != null) {
            context.getSharedPreferences(AdWordsConversionReporter.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(AdWordsConversionReporter.KEY_REFERRER, referrer).apply();
        }
    }
}
