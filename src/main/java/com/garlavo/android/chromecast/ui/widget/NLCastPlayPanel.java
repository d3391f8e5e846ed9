/*
 * Hidden panel that, when clicked, either runs its action right away or, when the cast manager
 * supports a queue, opens a dialog that picks between playing, queueing and playing next. The cast
 * manager, current media and action callback are set from outside through setters, and the click
 * path reads all of them. The dialog answers through the StateCheck whose idle branch runs the
 * action and hides the panel.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.util.CastUtils;
import com.garlavo.android.chromecast.checks.StateCheck;
import com.garlavo.android.chromecast.session.DefaultCastProvider;

public class NLCastPlayPanel extends RelativeLayout implements View.OnClickListener{

    private PanelCallback callback;

    public NLCastPlayPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor starts the panel hidden (GONE), so something outside must make it
        // visible.
        setVisibility(View.GONE);
    }

    public NLCastPlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public NLCastPlayPanel(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    /**
     * Handed to the dialog shown by showDialog: idle plays now through the panel callback, playing
     * adds the media to the queue and paused plays it next. Each returns the outcome as a boolean.
     */
    protected final StateCheck controlCallbacks = new StateCheck() {

        @Override
        public boolean isIdle() {
            handleAction();
            hidePanel();
            return true;
        }

        @Override
        public boolean isPlaying() {
            // castManager and currentMedia must be set before the dialog is used; currentMedia is
            // assigned through setCurrentMedia.
            return castManager.addToQueue(currentMedia);
        }

        @Override
        public boolean isPaused() {
            return castManager.playNext(currentMedia);
        }
    };

    private NLCastManager castManager;
    private DefaultCastProvider currentMedia;

    @Override
    public void onClick(View view) {
        // castManager is read without a null check, so setCastManager must run before the first
        // click.
        if(castManager.isQueueSupported()){
            showDialog(findViewById(R.id.cast_play_btn), controlCallbacks);
        }else{
            handleAction();
        }
    }

    public void setCastManager(NLCastManager castManager){
        this.castManager = castManager;
    }

    public void setCurrentMedia(DefaultCastProvider currentMedia){
        this.currentMedia = currentMedia;
    }

    public void setCallback(PanelCallback callback){
        this.callback = callback;
    }

    public void hidePanel(){
        setVisibility(View.GONE);
    }

    protected void showDialog(View linkedView, StateCheck controlCallback){
        CastUtils.showDialog(getContext(), linkedView, castManager.isQueueEnabled(), controlCallback);
    }

    /**
     * Without a callback nothing happens and the panel stays visible; with one, the action runs
     * and then the panel hides.
     */
    protected void handleAction(){
        if(callback != null){
            callback.onAction();
            hidePanel();
        }
    }

    public static interface PanelCallback{
        public void onAction();
    }
}
