package com.garlavo.android.chromecast.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.garlavo.android.chromecast.checks.StateCheck;
import com.garlavo.android.chromecast.ui.widget.CastShowcaseView;
import com.garlavo.services.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the ChromeCast UI: the one-time cast tour (showcase), the device id the receiver
 * reports back, and the "play now / add to queue / play next" choice.
 */
public final class CastUtils {
    /**
     * Renaming the file or the key forgets on every device that the tour was shown, so it would be
     * shown again.
     */
    private static final String PREFS = "nl_chromecast";
    private static final String KEY_SHOWCASE_SHOWN = "showcase_shown";

    private CastUtils() {
    }

    /**
     * Whether this device is done with the cast tour: true once the showcase has been shown on it
     * (see {@link #markShowCaseShown(Activity)}), so it is not shown again.
     */
    public static boolean isDeviceSupported(Context context) {
        // False until markShowCaseShown runs, so a fresh install shows the tour.
        return prefs(context).getBoolean(KEY_SHOWCASE_SHOWN, false);
    }

    public static void markShowCaseShown(Activity activity) {
        if (activity != null) {
            // apply writes in the background; a check right after still sees true through the same
            // preferences object.
            prefs(activity).edit().putBoolean(KEY_SHOWCASE_SHOWN, true).apply();
        }
    }

    /** This device's id, the one the receiver echoes back in its appdata. */
    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /** Shows the tour pointing at the cast menu item; false when the item has no view to point at. */
    public static boolean showCaseView(Activity activity, MenuItem menuItem, String title, String buttonText,
                                       int style, RelativeLayout.LayoutParams buttonParams) {
        // A missing menu item and one with no action view both return false without showing
        // anything.
        View actionView = menuItem == null ? null : MenuItemCompat.getActionView(menuItem);
        if (actionView == null) {
            return false;
        }
        return showCaseView(activity, new ViewTarget(actionView), title, buttonText, style, buttonParams);
    }

    public static boolean showCaseView(Activity activity, Target target, String title, String buttonText,
                                       int style, RelativeLayout.LayoutParams buttonParams) {
        // A finishing activity is skipped, as its window is going away.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        CastShowcaseView.showOnActivity(activity, target, title, style, buttonText, buttonParams);
        return true;
    }

    /**
     * Asks what to do with a video while casting: play it now ({@link StateCheck#isIdle()}), add it
     * to the end of the queue ({@link StateCheck#isPlaying()}) or, without a queue, play it next
     * ({@link StateCheck#isPaused()}).
     */
    public static AlertDialog showDialog(Context context, View linkedView, boolean queueEnabled, final StateCheck callbacks) {
        final List<String> labels = new ArrayList<String>();
        // Kept parallel to labels so the clicked index maps to its action even when "Play next" is
        // left out.
        final List<Integer> actions = new ArrayList<Integer>();
        labels.add("Play now");
        actions.add(0);
        labels.add("Add to queue");
        actions.add(1);
        // "Play next" is offered only when the receiver runs no queue.
        if (!queueEnabled) {
            labels.add("Play next");
            actions.add(2);
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (actions.get(which)) {
                            case 0:
                                callbacks.isIdle();
                                break;
                            case 1:
                                callbacks.isPlaying();
                                break;
                            // Covers action 2, "Play next".
                            default:
                                callbacks.isPaused();
                                break;
                        }
                    }
                })
                .create();
        // Shown before it is returned; the caller may keep it to dismiss it.
        dialog.show();
        return dialog;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
