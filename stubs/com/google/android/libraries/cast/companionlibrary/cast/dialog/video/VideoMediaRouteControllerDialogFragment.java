/*
 * Stand-in for the Cast Companion Library (not served): VideoMediaRouteControllerDialogFragment, shows
 * the VideoMediaRouteControllerDialog.
 */
package com.google.android.libraries.cast.companionlibrary.cast.dialog.video;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;

public class VideoMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

    public VideoMediaRouteControllerDialogFragment() {
    }

    @Override
    public VideoMediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        VideoMediaRouteControllerDialog dialog = new VideoMediaRouteControllerDialog(context);
        dialog.setVolumeControlEnabled(false);
        return dialog;
    }
}
