package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.app.core.R;

/**
 * Keeps a width:height ratio for a host view and turns its measure specs so one exact side fixes
 * the other; the host reads the adjusted specs back after onMeasure.
 */
class RatioLayoutHelper {

    private final View view;

    private int measuredWidth;

    private int measuredHeight;

    private float ratioWidth;

    private float ratioHeight;

    RatioLayoutHelper(View view) {
        this.view = view;
    }

    void loadAttributes(Context context, AttributeSet attrs) {
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout, 0, 0);
            if (a.hasValue(R.styleable.FixedRatioLayout_ratio)) {
                setRatio(a.getString(R.styleable.FixedRatioLayout_ratio));
            }
            a.recycle();
        }
    }

    public void setRatio(String ratio) {
        if (ratio != null) {
            String trimmedRatio = ratio.trim();
            if (trimmedRatio.length() != 0) {
                // A string such as "16:9" gives width 16 and height 9; anything without exactly
                // one colon is rejected.
                String[] ratioParts = trimmedRatio.split(":");
                if (ratioParts.length != 2) {
                    throw new IllegalArgumentException("Illegal ratio string: " + trimmedRatio);
                }
                float ratioWidth, ratioHeight;
                try {
                    ratioWidth = Float.parseFloat(ratioParts[0].trim());
                    ratioHeight = Float.parseFloat(ratioParts[1].trim());
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Illegal ratio string: " + trimmedRatio, e);
                }
                setRatio(ratioWidth, ratioHeight);
                return;
            }
        }

        // Null, empty or blank input clears the ratio, which turns off the fixed-ratio adjustment.
        setRatio(0, 0);
    }

    public void setRatio(float ratioWidth, float ratioHeight) {
        // Negative parts are clamped to zero, so they behave like an unset ratio.
        ratioWidth = Math.max(ratioWidth, 0f);
        ratioHeight = Math.max(ratioHeight, 0f);
        if (this.ratioWidth == ratioWidth && this.ratioHeight == ratioHeight) return;

        // A layout pass is requested only when the new or the old ratio is valid; switching
        // between two invalid ratios changes nothing that measuring would use.
        if (isValidRatio(ratioWidth, ratioHeight) || isValidRatio(this.ratioWidth, this.ratioHeight)) {
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
            view.requestLayout();
        }
    }

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratioWidth = this.ratioWidth;
        float ratioHeight = this.ratioHeight;
        if (isValidRatio(ratioWidth, ratioHeight)) {
            // Since as long as one dimension has an exact size we can do our fixed-ratio thing to
            // compute the other if we have a valid width to height ratio, let's see where we stand
            // with the view's current specs.
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

            if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
                // Width has an exact size.  Compute height from fixed ratio.
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                // For ratio 16:9 and an exact width of 320, the height is 9 * 320 / 16 = 180,
                // truncated toward zero.
                int height = (int) (ratioHeight * width / ratioWidth);

                if (heightMode == View.MeasureSpec.AT_MOST) {
                    // For at-most height specs, we'll take the smaller of our desired or offered height.
                    height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
                }

                // Override heightMeasureSpec with an exact one based on the computed height.
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            } else if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
                // Height has an exact size.  Compute width from fixed ratio.
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                int width = (int) (ratioWidth * height / ratioHeight);

                if (widthMode == View.MeasureSpec.AT_MOST) {
                    // For at-most width specs, we'll take the smaller of our desired or offered width.
                    width = Math.min(width, View.MeasureSpec.getSize(widthMeasureSpec));
                }

                // Override widthMeasureSpec with an exact one based on the computed width.
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            }
        }
        // These fields hold measure specs, not pixel sizes; when neither or both sides are exact,
        // the incoming specs pass through unchanged.
        measuredWidth = widthMeasureSpec;
        measuredHeight = heightMeasureSpec;
    }

    int getMeasuredWidth() {
        return measuredWidth;
    }

    int getMeasuredHeight() {
        return measuredHeight;
    }

    private static boolean isValidRatio(float ratioWidth, float ratioHeight) {
        return ratioWidth > 0 && ratioHeight > 0;
    }
}
