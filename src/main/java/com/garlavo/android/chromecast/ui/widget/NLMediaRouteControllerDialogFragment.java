/*
 * Supplies the cast controller dialog used by this fragment: a CastControllerDialog with volume
 * control turned off. Its close callback is a proxy that reads this fragment's control callback
 * each time it is checked. A callback set after the dialog exists therefore still takes effect,
 * and with none set the dialog always reports ready.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;

import com.google.android.libraries.cast.companionlibrary.cast.dialog.video.VideoMediaRouteControllerDialog;
import com.google.android.libraries.cast.companionlibrary.cast.dialog.video.VideoMediaRouteControllerDialogFragment;
import com.garlavo.android.chromecast.checks.ReadyCheck;

public class NLMediaRouteControllerDialogFragment extends VideoMediaRouteControllerDialogFragment{

    private ReadyCheck controlCallback;

    private final ReadyCheck callbackProxy = new ReadyCheck() {
        @Override
        public boolean isReady() {
            return controlCallback == null ? true : controlCallback.isReady();
        }
    };

    public void setControlCallback(ReadyCheck callback){
        controlCallback = callback;
    }

    @Override
    public VideoMediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        CastControllerDialog dialog = new CastControllerDialog(context);
        dialog.setVolumeControlEnabled(false);
        dialog.setCloseCallback(callbackProxy);
        return dialog;
    }
}
