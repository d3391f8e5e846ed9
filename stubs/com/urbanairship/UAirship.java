/*
 * Stand-in for the Urban Airship SDK (not served): the UAirship entry point. takeOff builds the one
 * airship with its push and location managers from the given options, registers this device's
 * channel and calls the ready callback; there is no Urban Airship server behind it, pushes are handed
 * to com.urbanairship.push.GcmPushReceiver.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final String TAG = "UAirship";

    private static volatile boolean flying;
    private static volatile boolean takingOff;
    private static Application application;
    private static UAirship sharedAirship;
    private static final List<OnReadyCallback> readyCallbacks = new ArrayList<>();

    private final AirshipConfigOptions options;
    private final PushManager pushManager;
    private final UALocationManager locationManager;

    private UAirship(Application application, AirshipConfigOptions options) {
        this.options = options;
        this.pushManager = new PushManager(application);
        this.locationManager = new UALocationManager();
    }

    /**
     * Takes off once; later calls are ignored. Without options the defaults from
     * assets/airshipconfig.properties are used.
     */
    public static void takeOff(Application app, AirshipConfigOptions options, OnReadyCallback callback) {
        if (app == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        synchronized (UAirship.class) {
            if (flying || takingOff) {
                Log.e(TAG, "takeOff can only be called once.");
                return;
            }
            takingOff = true;
        }
        if (options == null) {
            options = AirshipConfigOptions.loadDefaultOptions(app);
        }
        Log.i(TAG, "Taking off: " + options);
        application = app;
        sharedAirship = new UAirship(app, options);
        flying = true;
        takingOff = false;
        // The channel is registered here on the calling thread, with no server behind it.
        sharedAirship.pushManager.registerChannel();
        if (callback != null) {
            callback.onAirshipReady(sharedAirship);
        }
        List<OnReadyCallback> waiting;
        synchronized (UAirship.class) {
            waiting = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }
        for (OnReadyCallback waitingCallback : waiting) {
            waitingCallback.onAirshipReady(sharedAirship);
        }
    }

    /** Calls the callback once the airship is flying: at once if it is, else at the end of takeOff. */
    public static void shared(OnReadyCallback callback) {
        synchronized (UAirship.class) {
            if (!flying) {
                readyCallbacks.add(callback);
                return;
            }
        }
        callback.onAirshipReady(sharedAirship);
    }

    public static UAirship shared() {
        // This throws even while take-off is still under way; the SDK's shared() waits for
        // take-off to finish instead.
        if (!flying) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public static boolean isFlying() {
        return flying;
    }

    public static boolean isTakingOff() {
        return takingOff;
    }

    public static Context getApplicationContext() {
        if (application == null) {
            throw new IllegalStateException("Take off must be called before getApplicationContext()");
        }
        return application.getApplicationContext();
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }

    @Override
    public String toString() {
        return "UAirship{appKey=" + options.getAppKey() + ", channelId=" + pushManager.getChannelId() + "}";
    }
}
