/*
 * Stand-in for the Urban Airship SDK (not served): where a push arrives, as the push service's
 * broadcast (action com.google.android.c2dm.intent.RECEIVE, the push's extras in the intent). It is
 * handed to the airship's PushManager; pushes that come before take-off are dropped.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.urbanairship.UAirship;

public class GcmPushReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        if (!UAirship.isFlying()) {
            Log.w("UAirship", "Push received before take off, dropped.");
            return;
        }
        UAirship.shared().getPushManager().deliverPush(new PushMessage(intent.getExtras()));
    }
}
