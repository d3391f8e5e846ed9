/*
 * Holds state arrays for drawable state lookups, and a helper that applies a tint list through the
 * support library's DrawableCompat.
 */
package com.garlavo.media.control.impl;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

class DrawableTintHelper {

    /**
     * A negated attribute id means the state must be absent, here "not enabled".
     */
    static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};

    static final int[] STATE_FOCUSED = new int[]{ android.R.attr.state_focused};

    static final int[] STATE_ACTIVATED = new int[]{ android.R.attr.state_activated};

    static final int[] STATE_PRESSED = new int[]{ android.R.attr.state_pressed};

    static final int[] STATE_CHECKED = new int[]{ android.R.attr.state_checked};

    static final int[] STATE_SELECTED = new int[]{ android.R.attr.state_selected};

    /**
     * Matches only when the view is neither pressed nor focused.
     */
    static final int[] STATE_NOT_PRESSED_NOT_FOCUSED = new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused};

    static final int[] EMPTY_STATE = new int[0];

    static Drawable tint(Drawable drawable, ColorStateList tint) {
        // Mutating first keeps the tint from reaching other drawables that share the same constant
        // state. Callers must use the returned wrapper, not the argument.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, tint);
        return drawable;
    }

}
