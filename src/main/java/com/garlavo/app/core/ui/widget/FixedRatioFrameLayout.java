package com.garlavo.app.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This class creates a frame view with fixed dimension ratio between width and height.
 */
public class FixedRatioFrameLayout extends FrameLayout {

    /**
     * Works out the width and height specs that keep the ratio; the frame then lays out its
     * children inside them.
     */
    private final RatioLayoutHelper ratioHelper = new RatioLayoutHelper(this);

    public FixedRatioFrameLayout(Context context) {
        super(context);
        // No attributes here, so the ratio comes only from the helper's defaults or a later
        // setRatio call.
        ratioHelper.loadAttributes(context, null);
    }

    public FixedRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioHelper.loadAttributes(context, attrs);
    }

    public FixedRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratioHelper.loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ratioHelper.loadAttributes(context, attrs);
    }


    /**
     * Set the fixed ratio between frame's width and height.
     *
     * @param ratio New ratio.
     */
    public void setRatio(String ratio) {
        ratioHelper.setRatio(ratio);
    }

    /**
     * Set the fixed ratio between frame's width and height.
     *
     * @param width  Width part of the ratio.
     * @param height Height part of the ratio.
     */
    public void setRatio(float width, float height) {
        ratioHelper.setRatio(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper must measure first; its results replace the incoming specs handed to
        // FrameLayout.
        ratioHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured against the ratio-adjusted specs, not the original ones from the
        // parent.
        super.onMeasure(ratioHelper.getMeasuredWidth(), ratioHelper.getMeasuredHeight());
    }
}
