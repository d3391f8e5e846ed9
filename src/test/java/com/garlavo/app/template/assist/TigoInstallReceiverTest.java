/*
 * Calls TigoInstallReceiver.onReceive with a hand-built install-referrer intent. Two preference
 * files are then read to check that each attribution receiver stored the same referrer string. A
 * plain Application is configured, so nothing else of the app starts.
 */
package com.garlavo.app.template.assist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The install referrer broadcast reaches both attribution SDKs' receivers through
 * TigoInstallReceiver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TigoInstallReceiverTest {

    @Test
    public void referrerReachesBothAttributionReceivers() {
        Context context = RuntimeEnvironment.getApplication();
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_campaign=launch");

        // Called directly, so no broadcast dispatch or manifest registration is involved.
        new TigoInstallReceiver().onReceive(context, install);

        // The default null is returned if the key was never written, so a receiver that did not
        // get the referrer fails the equality.
        assertEquals("utm_source=store&utm_campaign=launch", context
                .getSharedPreferences("com.mobileapptracker", Context.MODE_PRIVATE)
                .getString("install_referrer", null));
        assertEquals("utm_source=store&utm_campaign=launch", context
                .getSharedPreferences("google_conversion", Context.MODE_PRIVATE)
                .getString("install_referrer", null));
    }
}
