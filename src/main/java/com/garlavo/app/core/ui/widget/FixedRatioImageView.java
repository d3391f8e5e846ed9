package com.garlavo.app.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose measured width and height keep a fixed ratio, worked out by the shared helper.
 */
public class FixedRatioImageView extends ImageView {
    /**
     * One helper per view; it is given this view at construction and keeps the ratio between
     * measure passes.
     */
    private final RatioLayoutHelper ratioHelper = new RatioLayoutHelper(this);

    public FixedRatioImageView(Context context) {
        super(context);
        // Code-created views have no attributes, so the ratio must be set through setRatio.
        ratioHelper.loadAttributes(context, null);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratioHelper.loadAttributes(context, attrs);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratioHelper.loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ratioHelper.loadAttributes(context, attrs);
    }


    /**
     * Set the fixed ratio between ImageView's width and height.
     *
     * @param ratio New ratio.
     */
    public void setRatio(String ratio) {
        ratioHelper.setRatio(ratio);
    }

    /**
     * Set the fixed ratio between ImageView's width and height.
     *
     * @param width  Width part of the ratio.
     * @param height Height part of the ratio.
     */
    public void setRatio(float width, float height) {
        ratioHelper.setRatio(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper runs first, so ImageView's own measuring, including any drawable sizing, only
        // sees the ratio-adjusted specs.
        ratioHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(ratioHelper.getMeasuredWidth(), ratioHelper.getMeasuredHeight());
    }
}
