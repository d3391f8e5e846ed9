/*
 * Frame layout that hosts video views and decides how system-window insets reach them.
 * NMTVideoView registers itself here on attach and unregisters on detach. When any registered view
 * has full-screen system UI enabled, the insets are ignored and padding cleared; otherwise the
 * default inset fitting applies.
 */
package com.garlavo.app.core.ui.widget.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.compat.SystemUiCompat;

import java.util.LinkedHashSet;
import java.util.Set;

public class NMTVideoContainer extends FrameLayout {

    /**
     * A LinkedHashSet collapses repeated registrations of one view and iterates in registration
     * order.
     */
    private Set<VideoView> views = new LinkedHashSet<>();

    public NMTVideoContainer(Context context) {
        super(context);
        initTransparency();
    }

    public NMTVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTransparency();
    }

    public NMTVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTransparency();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NMTVideoContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTransparency();
    }

    private void initTransparency() {
        requestTransparentRegion(this);
        if (SystemUiCompat.isSupported()) {
            // Lets content extend under the system bars while fits-windows normally turns the
            // insets into padding.
            SystemUiCompat.setSystemUiFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            SystemUiCompat.setFitsWindows(this, true);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        boolean hasFullScreen = false;
        for (VideoView view : views) {
            if (view.isFullScreenSystemUiEnabled()) {
                hasFullScreen = true;
                break;
            }
        }

        final boolean result;
        if (hasFullScreen) {
            // Padding goes through super to zero so the video lays out edge to edge, and false
            // reports the insets as not consumed.
            super.setPadding(0, 0, 0, 0);
            result = false;
        } else {
            result = super.fitSystemWindows(insets);
        }
        return result;
    }

    void registerVideoView(VideoView view){
        views.add(view);
    }

    void unregisterVideoView(VideoView view) {
        views.remove(view);
    }

}
