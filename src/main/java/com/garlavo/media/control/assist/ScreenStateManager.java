/*
 * Process-wide holder of the power and keyguard services, used to tell whether the screen is
 * usable and to register receivers for screen broadcasts. init must run before getInstance, and
 * ScreenStateReceiver calls getInstance on SCREEN_ON, so init must also come before any such
 * broadcast.
 */
package com.garlavo.media.control.assist;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public final class ScreenStateManager {

    private static ScreenStateManager instance;

    private final Context appContext;
    private final PowerManager powerManager;
    private final KeyguardManager keyguardManager;

    private ScreenStateManager(Context context) {
        // Keeps the application context, so the singleton and registered receivers hold no
        // activity.
        appContext = context.getApplicationContext();
        powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        keyguardManager = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static void init(Context context) {
        // Later calls keep the first instance and ignore their context.
        if (instance == null) {
            instance = new ScreenStateManager(context);
        }
    }

    public static ScreenStateManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return instance;
    }

    public void register(ScreenStateReceiver receiver) {
        IntentFilter filter = ScreenStateReceiver.createFilter();
        appContext.registerReceiver(receiver, filter);
    }

    public void unregister(ScreenStateReceiver receiver) {
        appContext.unregisterReceiver(receiver);
    }

    public boolean isInteractive(boolean checkKeyguard) {
        boolean interactive = false;
        if (powerManager != null) {
            interactive = powerManager.isScreenOn();
        }
        if (checkKeyguard) {
            // With checkKeyguard, an unlocked keyguard also counts as interactive, even when the
            // screen is reported off.
            interactive = interactive || isKeyguardUnlocked();
        }
        return interactive;
    }

    boolean isKeyguardUnlocked() {
        // A missing keyguard service counts as unlocked.
        return keyguardManager == null || !keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static abstract class ScreenStateReceiver extends BroadcastReceiver {

        public static IntentFilter createFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            return filter;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // USER_PRESENT and SCREEN_OFF are reported at once; SCREEN_ON reports true only when
            // no keyguard is shown, and otherwise the later USER_PRESENT does.
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (getInstance().isKeyguardUnlocked()) {
                    onScreenStateChanged(true);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenStateChanged(false);
            }
        }

        public abstract void onScreenStateChanged(boolean interactive);
    }

}
