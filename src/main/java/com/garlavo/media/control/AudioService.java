/*
 * Runs an audio player in a bound service and mirrors it into a process-wide proxy. onCreate
 * attaches a player from MediaPlayerManager to the service's own PlayerProxy, and onDestroy
 * detaches it. When bound, the static connection pulls that proxy out of the AudioBinder, attaches
 * it to sharedController and registers three callbacks that broadcast status intents. On
 * disconnection it removes the callbacks from sharedController and detaches it. Both connection
 * events count down a pending bindLatch, if there is one, while holding the sharedController lock.
 */
package com.garlavo.media.control;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

/**
 * Control audio player in background.
 *
 */
public class AudioService extends Service {
    /**
     * Set in onCreate and read by the static callbacks. It is volatile so callbacks on other
     * threads see the value, and they send nothing while it is still null.
     */
    private static volatile Context appContext;
    private static CountDownLatch bindLatch;
    private static final PlayerProxy sharedController = new PlayerProxy();
    private final AudioBinder binder = new AudioBinder(this);
    private final PlayerProxy controller = new PlayerProxy();

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The cast in fromBinder works only for the binder this service returns from onBind,
            // which means a binding within the same process.
            PlayerProxy controller = AudioBinder.fromBinder(binder);
            synchronized (sharedController) {
                PlayerProxy shared = sharedController;
                shared.attach(controller);
                controller.addOnPreparedListener(playCallback);
                controller.addOnErrorListener(errorCallback);
                controller.addOnCompletionListener(completedCallback);
                releaseBindLatch();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs under the same sharedController lock as onServiceConnected, so a connect and a
            // disconnect cannot interleave.
            synchronized (sharedController) {
                PlayerProxy controller = sharedController;
                if (controller != null) {
                    controller.removeOnPreparedListener(playCallback);
                    controller.removeOnErrorListener(errorCallback);
                    controller.removeOnCompletionListener(completedCallback);
                    controller.detach();
                }
                releaseBindLatch();
            }
        }

        // Counts the latch down once and clears the field, so a later connect or disconnect event
        // does not count it again. With no latch pending, it does nothing.
        private void releaseBindLatch() {
            CountDownLatch latch = bindLatch;
            if (latch != null) {
                latch.countDown();
                bindLatch = null;
            }
        }
    };

    /**
     * Broadcasts status 1 on the shared action when a player is prepared, but only while
     * AudioReceiver.active is set and a context has been stored. The error and completion
     * callbacks below follow the same pattern, with status 2 (which also carries the error text
     * under "error") and status 3.
     */
    @Deprecated
    private static final PlayerControl.PreparedListener playCallback = new PlayerControl.PreparedListener() {
        @Override
        public void onPrepared() {
            if (AudioReceiver.active) {
                Context context = appContext;
                if (context != null) {
                    Intent intent = new Intent("com.garlavo.media.control.AudioService.AudioReceiver.ACTION");
                    intent.putExtra("status", 1);
                    context.sendBroadcast(intent);
                }
            }
        }
    };

    @Deprecated
    private static final PlayerControl.ErrorListener errorCallback = new PlayerControl.ErrorListener() {
        @Override
        public void onError(CharSequence error) {
            if (AudioReceiver.active) {
                Context context = appContext;
                if (context != null) {
                    Intent intent = new Intent("com.garlavo.media.control.AudioService.AudioReceiver.ACTION");
                    intent.putExtra("status", 2);
                    intent.putExtra("error", error);
                    context.sendBroadcast(intent);
                }
            }
        }
    };

    @Deprecated
    private static final PlayerControl.CompletionListener completedCallback = new PlayerControl.CompletionListener() {
        @Override
        public void onCompletion() {
            if (AudioReceiver.active) {
                Context context = appContext;
                if (context != null) {
                    Intent intent = new Intent("com.garlavo.media.control.AudioService.AudioReceiver.ACTION");
                    intent.putExtra("status", 3);
                    context.sendBroadcast(intent);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        // The application context is stored rather than the service, so the static callbacks
        // broadcast with a context tied to the process, not to this service instance.
        appContext = getApplicationContext();
        super.onCreate();

        if (DebugLog.isSinkReady()) {
            DebugLog.logDebug("AudioService", "Audio Service: onCreate().");
        }

        // The service's own proxy wraps an audio player created here. Clients reach it through
        // getController on the binder.
        controller.attach(MediaPlayerManager.createAudio(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DebugLog.isSinkReady()) {
            DebugLog.logDebug("AudioService", "Audio Service: onStartCommand(...).");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        controller.detach();

        if (DebugLog.isSinkReady()) {
            DebugLog.logDebug("AudioService", "Audio Service: onDestroy().");
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugLog.isSinkReady()) {
            DebugLog.logDebug("AudioService", "Audio Service: onBind(...).");
        }

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DebugLog.isSinkReady()) {
            DebugLog.logDebug("AudioService", "Audio Service: onUnbind(...).");
        }

        return false; //do not support rebind.
    }

    public PlayerProxy getController() {
        return controller;
    }

    @Deprecated
    public static abstract class AudioReceiver extends BroadcastReceiver {
        /**
         * Checked by all three status callbacks; while it is false, no broadcast is sent.
         */
        static volatile boolean active;
    }

    public static class AudioBinder extends Binder {
        private final AudioService service;

        private AudioBinder(AudioService service) {
            super();
            this.service = service;
        }

        /**
         * The cast throws ClassCastException for any IBinder that is not an AudioBinder, such as a
         * proxy to a service in another process.
         */
        public static PlayerProxy fromBinder(IBinder binder) {
            AudioBinder audioBinder = (AudioBinder) binder;
            PlayerProxy controller = audioBinder.getController();
            return controller;
        }

        public PlayerProxy getController() {
            AudioService service = this.service;
            return service != null ? service.getController() : null;
        }
    }
}
