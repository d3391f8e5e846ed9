/*
 * Decides once whether the default display's natural orientation is landscape, by reading the
 * current display size and undoing a 90 or 270 degree rotation. The result lives in a lazily
 * created singleton, and init must build it before getInstance is called. OrientationListener
 * builds on it: its constructor runs init and reads the natural orientation, and each rotation
 * callback is remapped to a value from 1 to 4 before it reaches the subclass.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garlavo.media.control.compat.DisplayCompat;

public final class ScreenRotationManager {

    public static abstract class OrientationListener extends RotationEventListener {

        /**
         * Maps the listener's rotation index to the 1 to 4 value passed on. On a portrait device
         * each rotation maps to its own value; on a landscape device both portrait rotations (1
         * and 3) map to 1.
         */
        private static int mapOrientation(int orientation, boolean naturalIsLandscape) {
            switch (orientation) {
                case 0: {
                    // A portrait-natural device turns index 1 into 3, while a landscape-natural
                    // one turns 0 into 3 and 2 into 4.
                    return naturalIsLandscape ? 3 : 1;
                }
                case 1: {
                    return naturalIsLandscape ? 1 : 3;
                }
                case 2: {
                    return naturalIsLandscape ? 4 : 2;
                }
                case 3: {
                    return naturalIsLandscape ? 1 : 4;
                }
            }
            // Any index outside 0 to 3 yields -1, which onRotationChanged drops.
            return -1;
        }

        private final boolean naturalLandscape;

        public OrientationListener(Context context) {
            this(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public OrientationListener(Context context, int rate) {
            super(context, rate);
            // Ensures the singleton exists, since getInstance would otherwise throw.
            ScreenRotationManager.init(context);
            naturalLandscape = ScreenRotationManager.getInstance().isLandscape();
        }

        @Override
        public void onRotationChanged(int rotation) {
            rotation = mapOrientation(rotation, naturalLandscape);
            if (rotation != -1) {
                onScreenOrientationChanged(rotation);
            }
        }

        /**
         * 旋转角度按自然方向映射之后回调
         *
         * @param orientation 映射后的方向值，取值 1 到 4
         */
        public abstract void onScreenOrientationChanged(int orientation);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static stuff
    ///////////////////////////////////////////////////////////////////////////

    private static final String TAG = "ScreenRotationManager";

    private static ScreenRotationManager instance;

    public static void init(Context context) {
        // Only the first call builds the instance; contexts passed later are ignored.
        if (instance == null) {
            instance = new ScreenRotationManager(context);
        }
    }

    public static ScreenRotationManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return instance;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Impl
    ///////////////////////////////////////////////////////////////////////////

    private ScreenRotationManager(Context context) {
        // Uses the application context so the singleton does not keep an Activity alive.
        WindowManager windowManager = getWindowManager(context.getApplicationContext());

        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        // This is the orientation as currently displayed, because it compares the present width
        // and height.
        int displayOrientation = getNaturalOrientation(display);
        int orientation = displayOrientation;

        // 屏幕旋转了 90° 或 270° 时，自然方向与当前方向相反
        switch (rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: {
                // For example, a phone held sideways reads wider than tall with rotation 90, so
                // landscape flips back to portrait as its natural orientation.
                orientation = orientation == Configuration.ORIENTATION_PORTRAIT ?
                        Configuration.ORIENTATION_LANDSCAPE :
                        Configuration.ORIENTATION_PORTRAIT;
            }
        }

        this.orientation = orientation;

        StringBuilder sb = new StringBuilder();

        sb.append("natural orientation: ")
                .append(this.isLandscape() ? "land" : "prot").append(", ")
                .append("rotation: ").append(rotation).append(", ")
                .append("orientation: ").append(displayOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                        "land" : "port");
        Log.d(TAG, sb.toString());
    }

    public boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Holds the natural orientation as a Configuration constant, not the current one.
     */
    private final int orientation;

    private static final int getNaturalOrientation(Display display) {
        Point size = DisplayCompat.readSize(display, new Point());
        // A square display counts as portrait, because only a strictly wider size is landscape.
        return size.x > size.y ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
