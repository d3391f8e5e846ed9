/*
 * Builds, but does not show, a loading Dialog styled with ProgressDialogStyle and filled from the
 * dialog_loading layout; the caller must show and dismiss it.
 */
package com.garlavo.app.core.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garlavo.app.core.R;

/**
 * loading dialog factory
 */

public class LoadingDialogFactory {
    public static Dialog createLoadingDialog(Context context) {
        Dialog progressDialog = new Dialog(context, R.style.ProgressDialogStyle);
        // Back press and outside taps cannot close it, so dismissing it is solely the caller's
        // job.
        progressDialog.setCancelable(false);
        // Inflating with no parent means the layout root's own layout attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        progressDialog.setContentView(view);
        return progressDialog;
    }
}
