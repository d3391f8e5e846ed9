/*
 * Reserves space in a layout without drawing anything: the view keeps itself out of the VISIBLE
 * state, ignores draw calls, and measures to its suggested minimum size within the parent's
 * limits.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Space extends View {

    public Space (Context context) {
        this(context, null);
    }

    public Space (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Space (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // GONE or INVISIBLE given in XML attributes is kept; only the default VISIBLE is turned
        // into INVISIBLE.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE is rewritten, so callers can still remove the view from layout with GONE.
        if (visibility == VISIBLE) {
            visibility = INVISIBLE;
        }
        super.setVisibility(visibility);
    }

    @Override
    public void draw(Canvas canvas) {
        // ignore
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureSize(getSuggestedMinimumWidth(), widthMeasureSpec)
                , measureSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * UNSPECIFIED keeps the preferred size, EXACTLY takes the spec size and AT_MOST takes the
     * smaller of the two, so a minimum of 40 under AT_MOST 30 gives 30.
     */
    private static int measureSize(int preferredSize, int measureSpec) {
        int result = preferredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(preferredSize, specSize);
                break;

            case MeasureSpec.EXACTLY:
                result = specSize;
                break;

            case MeasureSpec.UNSPECIFIED:
                result = preferredSize;
                break;
        }
        return result;
    }
}
