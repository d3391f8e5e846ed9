package com.garlavo.media.control.assist;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's orientation in degrees into the device rotation (0 to 3 quarter turns from
 * the natural orientation) and reports it when it changes.
 */
public abstract class RotationEventListener extends OrientationEventListener {
    /**
     * -1 matches no rotation, so the first reading after start or enable() is always reported.
     */
    private int lastRotation = -1;

    public RotationEventListener(Context context, int rate) {
        super(context, rate);
    }

    /**
     * Re-enabling forgets the last rotation, so the first reading is reported again.
     */
    @Override
    public void enable() {
        lastRotation = -1;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The sensor gives no angle when the device lies close to flat; the last rotation stays as
        // it was.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Rounds to the nearest quarter turn, and 315 to 359 degrees wrap to 0. Example: 44 gives
        // 0, 45 gives 1, and 350 gives (395 / 90) % 4 = 0.
        int rotation = ((orientation + 45) / 90) % 4;
        if (rotation != lastRotation) {
            lastRotation = rotation;
            onRotationChanged(rotation);
        }
    }

    /**
     * rotation is the number of quarter turns clockwise from the natural orientation.
     */
    public abstract void onRotationChanged(int rotation);
}
