/*
 * Stand-in for the Urban Airship SDK (not served): automatic take-off with the default options from
 * assets/airshipconfig.properties, for when no one has taken off yet.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class Autopilot {

    public static void automaticTakeOff(Context context) {
        if (UAirship.isFlying() || UAirship.isTakingOff()) {
            return;
        }
        UAirship.takeOff((Application) context.getApplicationContext(), null, null);
    }
}
