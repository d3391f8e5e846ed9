/*
 * Describes a configurable alert dialog whose title, message, icon, button labels and click
 * reactions come from overridable hooks. show() calls createBuilder, which builds and shows an
 * AlertDialog only when the stored context is an Activity. Otherwise nothing is displayed, show()
 * returns null, and the cancel path runs at once with a null DialogInterface. A cancel is treated
 * as a button callback: the negative one if a negative button exists, else the positive one, else
 * nothing.
 */
package com.garlavo.app.core.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;

/**
 * Basic of AlertDialog
 */

public abstract class BaseAlertDialog {
    /**
     * Fixed at construction; the get* hooks return these by default, and subclasses may instead
     * compute values from Resources.
     */
    private final Drawable icon;
    private final String title;
    private final String message;

    private final Context context;

    public BaseAlertDialog(Context context) {
        this(context, null, null);
    }

    public BaseAlertDialog(Context context, String title, String message) {
        this(context, title, message, -1);
    }

    /**
     * An iconResId of zero or less, including the -1 passed by the shorter constructors, means no
     * icon; only a positive id is resolved to a Drawable, and that happens at construction time.
     */
    public BaseAlertDialog(Context context, String title, String message, int iconResId) {
        this(context, title, message, iconResId > 0 ? context.getResources().getDrawable(iconResId) : null);
    }


    public BaseAlertDialog(Context context, String title, String message, Drawable icon) {
        this.icon = icon;
        this.title = title;
        this.message = message;

        this.context = context;
    }

    public static boolean isActivityContext(Context context) {
        return context instanceof Activity;
    }


    public static AlertDialog showDialog(BaseAlertDialog dialog) {
        return dialog.show();
    }

    public boolean isCancelable() {
        return true;
    }

    public String getTitle(Resources res) {
        return title;
    }

    public String getMessage(Resources res) {
        return message;
    }

    public Drawable getIcon(Resources res) {
        return icon;
    }

    public String getPositiveText(Resources res) {
        return null;
    }

    public String getNegativeText(Resources res) {
        return null;
    }

    public void onPositive(DialogInterface dialog) {
    }

    public void onNegative(DialogInterface dialog) {
    }

    /**
     * The negative callback is preferred: with both buttons present a cancel counts as onNegative,
     * with only a positive button it counts as onPositive, and with neither it does nothing.
     * dialogInterface is null when this is invoked from the non-Activity branch of createBuilder.
     */
    public void onCancelled(DialogInterface dialogInterface, boolean isHasPositiveText, boolean isHasNegativeText) {
        if (isHasNegativeText) {
            onNegative(dialogInterface);
        } else if (isHasPositiveText) {
            onPositive(dialogInterface);
        }
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = createBuilder();
        return builder != null ? builder.show() : null;
    }


    /**
     * Every hook may be called with a null Resources (when the context is null), so overrides must
     * handle that.
     */
    private AlertDialog.Builder createBuilder() {
        AlertDialog.Builder builder = null;

        Context context = this.context;
        Resources resource = context != null ? context.getResources() : null;

        // A non-Activity context, or a null one, gets no builder, and null is returned.
        if (isActivityContext(context)) {
            builder = new AlertDialog.Builder(context);
            builder.setCancelable(isCancelable());

            builder.setTitle(getTitle(resource));
            builder.setMessage(getMessage(resource));

            Drawable icon = getIcon(resource);
            if (icon != null) {
                builder.setIcon(icon);
            }

            String positiveText = getPositiveText(resource);
            // A null text means no button, while an empty string still creates one. The flags are
            // captured as finals so the cancel listener later knows which buttons existed.
            final boolean isHasPositiveText = positiveText != null;
            if (isHasPositiveText) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPositive(dialogInterface);
                    }
                });
            }

            String negativeText = getNegativeText(resource);
            final boolean isHasNegativeText = negativeText != null;
            if (isHasNegativeText) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onNegative(dialogInterface);
                    }
                });
            }

            // Button clicks dismiss rather than cancel the dialog, so this listener runs only on
            // back press or an outside touch when isCancelable() allows it, not in addition to a
            // button callback.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onCancelled(dialogInterface, isHasPositiveText, isHasNegativeText);
                }
            });

        } else {
            // Reports the dialog as cancelled immediately, so a caller waiting on a button
            // callback still gets one when a button label exists; both text hooks are queried here
            // only to compute the flags.
            onCancelled(null, getPositiveText(resource) != null, getNegativeText(resource) != null);
        }

        return builder;
    }
}
