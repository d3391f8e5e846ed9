/*
 * A seek bar that relays its touch-tracking events to a seek-state listener, and shows a floating
 * popup beside the thumb while the controller reports seeking. updateState copies the controller's
 * SeekState into the enabled flag, the progress and popupEnabled. updatePopup then decides whether
 * to show, move or dismiss the popup, and layout, configuration and visibility changes rerun the
 * same check. The popup content comes from a layout attribute, a layout id or a view. It is placed
 * left or right of the thumb depending on which half of the visible window frame the thumb sits
 * in.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonSeekBar extends AppCompatSeekBar implements VideoController.SelectorHolder, VideoController.SeekStateSource {

    /**
     * Static scratch buffers shared by every instance. showPopup refills both before reading them,
     * so no value carries over between calls.
     */
    private static final int[] location = new int[2];

    private static final Rect visibleFrame = new Rect();

    /**
     * Lets the popup content report its natural size when it is measured in showPopup.
     */
    private static final int UNSPECIFIED_SPEC = View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Captured in setThumb because getAvailableWidth needs the thumb's intrinsic width.
     */
    private Drawable thumb;

    private int popupOffsetX;

    private int popupOffsetY;

    private PopupWindow popupWindow;

    private int popupContentLayoutId;

    private View popupContentView;

    private boolean popupEnabled;

    private VideoController.SeekStateSource.SeekStateChangeListener seekStateListener;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    /**
     * Installed on the superclass as the only real listener. It updates the popup, reports states
     * 2, 1 and 0 to seekStateListener, and then forwards each callback to the outside listener if
     * one is set.
     */
    private final SeekBar.OnSeekBarChangeListener internalSeekListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs on every progress change, including programmatic ones from updateState, so the
            // popup follows the thumb.
            updatePopup();
            if (fromUser) {
                notifySeekState(2);
            }
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            notifySeekState(1);
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            notifySeekState(0);
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        }
    };

    public CommonSeekBar(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommonSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The popup window must exist before loadStyleable runs, because setPopupContent there
        // hands the inflated view to it.
        popupWindow = createPopupWindow(context);
        popupOffsetX = 0;
        popupOffsetY = 0;

        loadStyleable(context, attrs);
        // Uses super because this class's own override only stores the outside listener.
        super.setOnSeekBarChangeListener(internalSeekListener);
    }

    private void loadStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.M_CommonSeekBar,
                    0, 0);

            popupOffsetX = styled.getDimensionPixelSize(R.styleable.M_CommonSeekBar_m_popupOffsetX, popupOffsetX);
            popupOffsetY = styled.getDimensionPixelSize(R.styleable.M_CommonSeekBar_m_popupOffsetY, popupOffsetY);

            // -1 marks the attribute as absent, so no popup content is set.
            int contentLayoutId =
                    styled.getResourceId(R.styleable.M_CommonSeekBar_m_popupContentLayout, -1);
            if (contentLayoutId != -1) {
                setPopupContent(contentLayoutId);
            }

            styled.recycle();
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

    /**
     * Does not replace internalSeekListener. The given listener only receives the callbacks it
     * forwards, and null stops the forwarding.
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updatePopup();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePopup();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updatePopup();
    }

    @Override
    public float getPercent() {
        // Progress as a fraction of max. For example, progress 25 with max 100 gives 0.25.
        return (float) getProgress() / getMax();
    }

    @Override
    public void setOnSeekStateChangeListener(SeekStateChangeListener listener) {
        this.seekStateListener = listener;
    }

    @Override
    public void updateState(VideoController.SeekState state) {
        boolean supportSeek = state.seekable;
        // The popup only shows while the controller reports a seek in progress.
        this.popupEnabled = state.seeking;

        setEnabled(supportSeek);
        if (supportSeek) {
            // The percent is scaled by max and truncated: percent 0.4578 with max 1000 gives
            // progress 457.
            setProgress((int) (getMax() * state.percent));
        } else {
            // Without seeking the bar is either full or empty, depending on maxPercent.
            setProgress(state.maxPercent >= 1 ? getMax() : 0);
        }

        updatePopup();
    }

    public boolean shouldShowPopup() {
        // All three must hold: seeking is reported, content is set, and this view and its
        // ancestors are visible.
        return popupEnabled && popupContentView != null && isShown();
    }

    protected void showPopup() {
        this.getLocationOnScreen(location);
        this.getWindowVisibleDisplayFrame(visibleFrame);

        // Puts the popup's top edge above the bar by popupOffsetY plus the content's laid-out
        // height, which is 0 until the content has been laid out once.
        final int windowOffsetY = location[1] - popupOffsetY - popupContentView.getHeight();
        int windowOffsetX = location[0];
        // The thumb's screen X: the bar's screen left plus getProgressX.
        int centerX = windowOffsetX + getProgressX();

        final View popupContent = popupContentView;
        int offsetX;
        // past the middle of the visible frame the popup is placed left of the thumb
        if (centerX > (visibleFrame.left + visibleFrame.right) / 2) {
            // In the right half the content is marked unchecked, measured at its natural size, and
            // shifted left by its width plus popupOffsetX. With centerX 800, width 120 and offset
            // 10, its left edge lands at 670.
            VideoController.setChecked(popupContent, false);
            popupContent.measure(UNSPECIFIED_SPEC, UNSPECIFIED_SPEC);
            offsetX = -(popupContent.getMeasuredWidth() + popupOffsetX);

        } else {
            // In the left half the content is marked checked and starts popupOffsetX to the right
            // of the thumb, so no measuring is needed.
            VideoController.setChecked(popupContent, true);
            offsetX = popupOffsetX;
        }

        windowOffsetX = centerX + offsetX;
        // A popup that is already open is moved in place with its size kept, rather than being
        // shown again.
        if (popupWindow.isShowing()) {
            popupWindow.update(windowOffsetX, windowOffsetY,
                    popupWindow.getWidth(), popupWindow.getHeight());
        } else {
            // TOP | LEFT gravity makes the computed x and y act as offsets from the top-left
            // corner.
            popupWindow.showAtLocation(this, Gravity.TOP | Gravity.LEFT,
                    windowOffsetX, windowOffsetY);
        }
    }

    public void setPopupOffset(int popupOffsetX, int popupOffsetY) {
        // Repositions only when an offset actually changes.
        if (this.popupOffsetX != popupOffsetX || this.popupOffsetY != popupOffsetY) {
            this.popupOffsetX = popupOffsetX;
            this.popupOffsetY = popupOffsetY;
            updatePopup();
        }
    }

    public void setPopupContent(int layoutId) {
        // Passing the current id again does nothing, and 0 clears the content. The layout is
        // inflated without a parent, so its root layout parameters are not applied.
        if (this.popupContentLayoutId != layoutId) {
            this.popupContentLayoutId = layoutId;
            if (popupContentLayoutId != 0) {
                setPopupView(LayoutInflater.from(getContext()).inflate(layoutId, null));
            } else {
                setPopupView((View) null);
            }
        }
    }

    public void setPopupContent(View view) {
        if (this.popupContentView != view) {
            // Resetting the id makes a later setPopupContent(layoutId) with the earlier id inflate
            // again instead of being skipped.
            this.popupContentLayoutId = 0;
            setPopupView(view);
        }
    }

    public View getPopupContent() {
        return popupContentView;
    }

    protected void setPopupView(View contentView) {
        this.popupContentView = contentView;
        popupWindow.setContentView(popupContentView);
    }

    protected PopupWindow createPopupWindow(Context context) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Not focusable, so the popup does not take input focus from the window holding the bar.
        popupWindow.setFocusable(false);
        return popupWindow;
    }

    /**
     * The single place that shows, moves or hides the popup. It is called from the listener
     * callbacks, the lifecycle hooks and the setters.
     */
    protected final void updatePopup() {
        if (shouldShowPopup()) {
            showPopup();
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private int getProgressX() {
        // Measured from the left padding: percent 0.5 on a 400 px track with 16 px left padding
        // gives 216.
        return getAvailableLeft() + (int) (getPercent() * getAvailableWidth());
    }

    private int getAvailableLeft() {
        return getPaddingLeft();
    }

    private int getAvailableWidth() {
        // The track width. A width of 500, paddings of 20 and 20, a thumb offset of 12 and a 24 px
        // thumb give 500 + 24 - 40 - 24 = 460.
        int available = getWidth() + 2 * getThumbOffset() - (getPaddingLeft() + getPaddingRight());
        if (thumb != null) {
            available -= thumb.getIntrinsicWidth();
        }

        return available;
    }

    // state: 0 tracking stopped, 1 tracking started, 2 progress changed by the user
    private void notifySeekState(int state) {
        if (seekStateListener != null) {
            seekStateListener.onSeekStateChanged(this, state);
        }
    }

}
