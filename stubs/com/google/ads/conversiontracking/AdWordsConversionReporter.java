/*
 * Stand-in for Google's AdWords conversion tracking SDK (not served): reportWithConversionId records the
 * conversion (id, label, value and the install referrer InstallReceiver stored) in the
 * "google_conversion" preferences and the log; a conversion that is not repeatable is recorded once.
 * Nothing is sent out.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdWordsConversionReporter {

    static final String PREFS = "google_conversion";
    static final String KEY_REFERRER = "install_referrer";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "conversion:" + conversionId + ":" + label;
        int count = prefs.getInt(key, 0);
        if (!isRepeatable && count > 0) {
            return;
        }
        // Only records locally; the real SDK sends the conversion ping to Google.
        prefs.edit().putInt(key, count + 1).apply();
        Log.i("GoogleConversionReporter", "conversion " + conversionId + " label=" + label + " value=" + value
                + " count=" + (count + 1) + " referrer=" + prefs.getString(KEY_REFERRER, null));
    }
}
