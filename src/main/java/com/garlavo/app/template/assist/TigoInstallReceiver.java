/*
 * Forwards each received broadcast unchanged to two install-tracking receivers from linked
 * libraries, creating a new instance of each per broadcast and calling them in this order.
 */
package com.garlavo.app.template.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;
import com.mobileapptracker.Tracker;

public class TigoInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Tracker().onReceive(context, intent);
        new InstallReceiver().onReceive(context, intent);
    }
}
