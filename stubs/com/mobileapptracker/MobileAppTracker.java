/*
 * Stand-in for the MobileAppTracker (MAT) attribution SDK (not served): the members the app calls.
 * It keeps the advertiser id, the device ids and the referral source it is given, and measureSession()
 * records a session on this device (the count, the time and the install referrer that the SDK's
 * Tracker receiver stored) in the "com.mobileapptracker" preferences and the log; nothing is sent out.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class MobileAppTracker {

    static final String PREFS = "com.mobileapptracker";
    static final String KEY_REFERRER = "install_referrer";
    static final String KEY_SESSIONS = "session_count";
    static final String KEY_LAST_SESSION = "last_session";
    private static final String TAG = "MobileAppTracker";

    private static MobileAppTracker instance;

    private final Context context;
    private final String advertiserId;
    private final String conversionKey;
    private String googleAdvertisingId;
    private boolean limitAdTracking;
    private String androidId;
    private String referralSource;
    private String referralUrl;

    private MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        this.context = context.getApplicationContext();
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(context, advertiserId, conversionKey);
        return instance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    public synchronized void setGoogleAdvertisingId(String adId, boolean isLimitAdTrackingEnabled) {
        this.googleAdvertisingId = adId;
        this.limitAdTracking = isLimitAdTrackingEnabled;
    }

    public synchronized void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    /** The app that opened the activity and the link it was opened with. */
    public synchronized void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
        Uri data = activity.getIntent() != null ? activity.getIntent().getData() : null;
        referralUrl = data != null ? data.toString() : null;
    }

    /**
     * The SDK reports a session to its attribution servers. This stub only bumps a local count,
     * stores the time and logs the values it holds.
     */
    public synchronized void measureSession() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int sessions = prefs.getInt(KEY_SESSIONS, 0) + 1;
        prefs.edit().putInt(KEY_SESSIONS, sessions).putLong(KEY_LAST_SESSION, System.currentTimeMillis()).apply();
        Log.i(TAG, "session " + sessions + " advertiser=" + advertiserId + " key=" + (conversionKey != null)
                + " gaid=" + googleAdvertisingId + " limitAdTracking=" + limitAdTracking + " androidId=" + androidId
                + " referrer=" + prefs.getString(KEY_REFERRER, null) + " source=" + referralSource + " url=" + referralUrl);
    }
}
