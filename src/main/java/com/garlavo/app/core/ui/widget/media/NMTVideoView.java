/*
 * Video view that keeps full-screen system UI switched off, marks the top bar panel unsupported,
 * and makes its surface secure according to the "secureVideo" config value. While attached it
 * registers with the nearest NMTVideoContainer ancestor so the container can check its full-screen
 * state when fitting insets. Media playback is enabled only when the caller asked for it and the
 * view is either shown or has its media connection enabled; this is recomputed on every visibility
 * change as well as on each request.
 */
package com.garlavo.app.core.ui.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.garlavo.app.core.R;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonVideoView;
import com.garlavo.security.util.ConfigUtils;

public class NMTVideoView extends CommonVideoView {

    /**
     * Last value passed to setMediaEnabled, kept apart from the effective state handed to super so
     * a hidden view can be re-enabled later without another call.
     */
    private boolean mRequestedMediaEnabled = true;

    public NMTVideoView(Context context) {
        super(context);
        // We do not support full screen system ui.
        super.setFullScreenSystemUiSupported(false);
    }

    public NMTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // We do not support full screen system ui.
        super.setFullScreenSystemUiSupported(false);
    }

    public NMTVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // We do not support full screen system ui.
        super.setFullScreenSystemUiSupported(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        VideoController.ToggleableVisibility topBarPanel = (VideoController.ToggleableVisibility) findViewById(R.id.m_top_bar_panel);
        // The panel is looked up by id and skipped if the layout has none.
        if (topBarPanel != null) topBarPanel.setSupported(false);

        // The config string is parsed with true as the fallback value.
        setSurfaceViewSecure(ConfigUtils.parseBoolean(ConfigManager.ConfigAccess.getDefaultString("secureVideo"), true));
    }

    @Override
    public void setFullScreenSystemUiSupported(boolean supported) {
        // We do not support full screen system ui.
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NMTVideoContainer container = findAncestralContainer(this);
        if (container != null) container.registerVideoView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NMTVideoContainer container = findAncestralContainer(this);
        if (container != null) container.unregisterVideoView(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A visibility change on this view or an ancestor can change isShown, so the effective
        // state is recomputed.
        innerSetMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        mRequestedMediaEnabled = enabled;
        innerSetMediaEnabled();
    }

    private void innerSetMediaEnabled() {
        // For example requested true, hidden and no media connection gives false, which turns back
        // to true once the view is shown again.
        super.setMediaEnabled(mRequestedMediaEnabled && (isShown() || isMediaConnectionEnabled()));
    }

    private static NMTVideoContainer findAncestralContainer(View view) {
        final NMTVideoContainer result;
        // Recursion starts at the view itself and stops at the first container, or returns null
        // once a parent is not a ViewGroup.
        if (view instanceof NMTVideoContainer) {
            result = (NMTVideoContainer) view;
        } else {
            final ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                result = findAncestralContainer((ViewGroup) parent);
            } else {
                result = null;
            }
        }
        return result;
    }

}
