/*
 * A SurfaceView for video that can hand measuring to a VideoView.VideoMeasure and can request
 * focus when created. It can also keep its transparent region updated while an ancestor scrolls.
 * Scroll tracking is a wanted state (scrollTracking) joined with window attachment: the scroll
 * listener is registered only when both hold. The listening flag makes each add and remove happen
 * at most once.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

final class VideoSurfaceView extends SurfaceView {
    private boolean listening;
    private VideoView.VideoMeasure sizeListener;
    private boolean attached;
    private boolean scrollTracking;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener;
    private StringBuffer sizeBuffer;

    public VideoSurfaceView(final Context context, final boolean takeFocus) {
        super(context);
        // Asking the parent to recompute the transparent region keeps the hole a SurfaceView cuts
        // in its window matched to its new on-screen place. The flags are checked again because
        // the callback can still arrive after tracking is turned off.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (attached && scrollTracking) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestTransparentRegion(VideoSurfaceView.this);
                    }
                }
            }
        };
        configureFocus(context, takeFocus);
    }

    /**
     * focusable in touch mode lets requestFocus succeed even after touch input; focus is requested
     * only when enabled is true.
     */
    private void configureFocus(final Context context, final boolean enabled) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (enabled) {
            requestFocus();
        }
    }

    /**
     * Starts pending tracking here because setScrollTracking only registers while attached, and
     * the view tree observer belongs to the window only after attach.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollTracking) {
            startScrollTracking();
        }
        attached = true;
    }

    /**
     * Removes the listener before super detaches, while the observer it was added to is still
     * reachable.
     */
    protected void onDetachedFromWindow() {
        attached = false;
        stopScrollTracking();
        super.onDetachedFromWindow();
    }

    /**
     * Sizes come from the listener after it measures with the same specs; setMeasuredDimension
     * must be called on this path because super.onMeasure is skipped.
     */
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (sizeListener != null) {
            sizeListener.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(sizeListener.getMeasuredWidth(), sizeListener.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void onSizeChanged(final int w, final int h, final int ow, final int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Builds the text only when a sink will take it, e.g. "Surface view size changed: 1280 *
        // 720". DebugLog converts it to a String before passing it on, so reusing the buffer later
        // does not change a logged message.
        if (DebugLog.isSinkReady()) {
            DebugLog.logDebug("VideoSurfaceView", resetSizeBuffer().append("Surface view size changed: ").append(w).append(" * ").append(h));
        }
    }

    /**
     * While detached this only records the wish; onAttachedToWindow applies it.
     */
    void setScrollTracking(final boolean enabled) {
        if (scrollTracking != enabled) {
            scrollTracking = enabled;
            if (attached) {
                if (enabled) {
                    startScrollTracking();
                } else {
                    stopScrollTracking();
                }
            }
        }
    }

    void setSizeListener(final VideoView.VideoMeasure measure) {
        sizeListener = measure;
    }

    /**
     * Reuses one buffer across size changes, cleared with setLength(0) rather than reallocated.
     */
    private StringBuffer resetSizeBuffer() {
        if (sizeBuffer == null) {
            sizeBuffer = new StringBuffer();
        } else {
            sizeBuffer.setLength(0);
        }
        return sizeBuffer;
    }

    private void startScrollTracking() {
        if (!listening) {
            listening = true;
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void stopScrollTracking() {
        if (listening) {
            listening = false;
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }
}
