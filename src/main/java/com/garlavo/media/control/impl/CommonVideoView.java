/*
 * A VideoView whose XML attributes configure full-screen behavior and can ask it to enter full
 * screen when it is first attached to a window. The m_fullScreen flag is held as a pending
 * request. Any explicit setFullScreen call or full-screen change clears it, so a change made
 * before attachment overrides the request.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoView;

public class CommonVideoView extends VideoView {

    private boolean mInitializeFullScreen;

    public CommonVideoView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mInitializeFullScreen = false;
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.M_CommonVideoView, 0, 0);
            // Stored as a pending request and acted on in onAttachedToWindow rather than during
            // construction.
            mInitializeFullScreen = array.getBoolean(
                    R.styleable.M_CommonVideoView_m_fullScreen, mInitializeFullScreen
            );
            setFullScreenOnLandscape(array.getBoolean(
                    R.styleable.M_CommonVideoView_m_fullScreenOnLandscape, false
            ));
            setFullScreenSystemUiSupported(array.getBoolean(
                    R.styleable.M_CommonVideoView_m_fullScreenSystemUiSupported, false
            ));

            // Maps attribute values 0 to 4 to ActivityInfo orientations. Any other value leaves
            // the orientation setter uncalled.
            switch (array.getInt(R.styleable.M_CommonVideoView_m_fullScreenOrientation, 0)) {
                case 0:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case 1:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case 2:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case 3:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 4:
                    setFullScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }

            array.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mInitializeFullScreen) {
            // Cleared before the call, so only the first attachment after a request enters full
            // screen.
            mInitializeFullScreen = false;
            setFullScreen(true);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // An explicit call overrides a pending request from the attribute or from
        // setInitializeFullScreen.
        mInitializeFullScreen = false;
        super.setFullScreen(fullScreen);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        mInitializeFullScreen = false;
        super.onFullScreenChanged(fullScreen);
    }

    public void setInitializeFullScreen(boolean initializeFullScreen) {
        // Arms the request again. It takes effect at the next onAttachedToWindow, so it does
        // nothing for a view that is already attached.
        this.mInitializeFullScreen = initializeFullScreen;
    }

}
