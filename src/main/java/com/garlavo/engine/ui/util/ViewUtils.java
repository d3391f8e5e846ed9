/*
 * View helpers that check for null first, so callers can pass views that may be missing without
 * guarding each call.
 */
package com.garlavo.engine.ui.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public final class ViewUtils {
    /**
     * true gives VISIBLE and false gives GONE, not INVISIBLE, so a hidden view takes no layout
     * space.
     */
    public static void setVisible(final View v, final boolean b) {
        setVisibility(v, b ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(final View v, final int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public static void setBackgroundRes(final View v, final int bg) {
        if (v != null) {
            v.setBackgroundResource(bg);
        }
    }

    /**
     * Views that are not TextViews are ignored, and so is null, because instanceof is false for
     * it.
     */
    public static void setText(final View v, final CharSequence text) {
        if (v instanceof TextView) {
            setText((TextView) v, text);
        }
    }

    public static void setText(final TextView v, final CharSequence text) {
        if (v != null) {
            v.setText(text);
        }
    }

    public static void setOnClick(final View v, final View.OnClickListener listener) {
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * Also skipped when the animation is null.
     */
    public static void startAnimation(final View v, final Animation anim) {
        if (v != null && anim != null) {
            v.startAnimation(anim);
        }
    }


    public static void clearAnimation(final View v) {
        if (v != null) {
            v.clearAnimation();
        }
    }

    /**
     * The context comes from current if present, else next. With both views null there is no
     * context, so animations are skipped and the visibility calls do nothing. current is given
     * fade_in and next fade_out. Whether animated or not, current ends VISIBLE and next GONE.
     * Without animation, any running animations are cleared first.
     */
    public static void crossFade(final View current, final View next, final boolean animated) {
        final Context context = (current != null) ? current.getContext() : ((next != null) ? next.getContext() : null);
        if (animated && context != null) {
            startAnimation(current, AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            startAnimation(next, AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        } else {
            clearAnimation(current);
            clearAnimation(next);
        }
        setVisibility(current, View.VISIBLE);
        setVisibility(next, View.GONE);
    }
}
