package com.garlavo.app.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This class creates a linear view with fixed dimension ratio between width and height.
 */
public class FixedRatioLinearLayout extends LinearLayout {

    /**
     * Shared helper that turns the parent's specs into ones holding the configured width to height
     * ratio.
     */
    private final RatioLayoutHelper ratioHelper = new RatioLayoutHelper(this);

    public FixedRatioLinearLayout(Context context) {
        super(context);
        ratioHelper.loadAttributes(context, null);
    }

    public FixedRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioHelper.loadAttributes(context, attrs);
    }

    /**
     * This constructor is marked for API 11, where the three-argument LinearLayout constructor
     * first appeared.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FixedRatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratioHelper.loadAttributes(context, attrs);
    }

    /**
     * Set the fixed ratio between linear's width and height.
     *
     * @param ratio New ratio.
     */
    public void setRatio(String ratio) {
        ratioHelper.setRatio(ratio);
    }

    /**
     * Set the fixed ratio between linear's width and height.
     *
     * @param width  Width part of the ratio.
     * @param height Height part of the ratio.
     */
    public void setRatio(float width, float height) {
        ratioHelper.setRatio(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper must measure before the specs are read back; LinearLayout then weighs its
        // children inside the ratio-adjusted size.
        ratioHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(ratioHelper.getMeasuredWidth(), ratioHelper.getMeasuredHeight());
    }
}
