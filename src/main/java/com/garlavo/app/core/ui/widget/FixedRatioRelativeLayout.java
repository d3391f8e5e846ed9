package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * This class creates a relative view with fixed dimension ratio between width and height.
 */
public class FixedRatioRelativeLayout extends RelativeLayout {

    /**
     * Shared helper holding the ratio and producing adjusted measure specs.
     */
    private final RatioLayoutHelper ratioHelper = new RatioLayoutHelper(this);

    public FixedRatioRelativeLayout(Context context) {
        super(context);
        // No attributes are read, so the ratio stays at the helper's default until setRatio.
        ratioHelper.loadAttributes(context, null);
    }

    public FixedRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioHelper.loadAttributes(context, attrs);
    }

    public FixedRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratioHelper.loadAttributes(context, attrs);
    }

    /**
     * Set the fixed ratio between relative's width and height.
     *
     * @param ratio New ratio.
     */
    public void setRatio(String ratio) {
        ratioHelper.setRatio(ratio);
    }

    /**
     * Set the fixed ratio between relative's width and height.
     *
     * @param width  Width part of the ratio.
     * @param height Height part of the ratio.
     */
    public void setRatio(float width, float height) {
        ratioHelper.setRatio(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The adjusted specs replace the originals so RelativeLayout's rules resolve inside the
        // fixed-ratio box.
        ratioHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(ratioHelper.getMeasuredWidth(), ratioHelper.getMeasuredHeight());
    }
}
