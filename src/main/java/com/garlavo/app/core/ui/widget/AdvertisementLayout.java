/*
 * Hosts an advertisement view at a size set by the caller. Every visible child is measured to
 * exactly that size and centred. The container shows itself only when both the loaded and
 * supported flags are true. Size changes request a new layout, and flag changes go through
 * updateVisibility.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class AdvertisementLayout extends ViewGroup {

    /**
     * Advertisement size in pixels; both stay 0 until setAdvertisementSize is called.
     */
    private int adWidth, adHeight;
    /**
     * Both flags start false, so the constructors' updateVisibility call leaves the layout GONE.
     */
    private boolean adLoaded, adSupported;

    public AdvertisementLayout(Context context) {
        super(context);
        initialize(context);
    }

    public AdvertisementLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AdvertisementLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        updateVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children ignore the parent's constraints and always get exactly the advertisement size;
        // only the container's own size is clamped.
        int width = adWidth;
        int height = adHeight;

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        // resolveSize takes the parent's size for EXACTLY, the smaller of desired and limit for
        // AT_MOST, and the desired size when unspecified. For example, a 320 px advertisement with
        // 8 px padding on each side wants 336 and becomes 300 under AT_MOST 300.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        r -= l;
        b -= t;
        int containerWidth = r + getPaddingLeft() - getPaddingRight();
        int containerHeight = b + getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // A child larger than the container gets a negative offset and overflows evenly on
                // both sides.
                int childLeft = (containerWidth - width) / 2;
                int childTop = (containerHeight - height) / 2;
                child.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
    }

    public void setAdvertisementSize(int unit, float width, float height) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // applyDimension converts, for example, 320 dp at density 2.0 to 640 px; the cast drops
        // any fraction.
        setAdvertisementSize((int) TypedValue.applyDimension(unit, width, metrics), (int) TypedValue.applyDimension(unit, height, metrics));
    }

    public void setAdvertisementSize(int width, int height) {
        if (adWidth != width || adHeight != height) {
            adWidth = width;
            adHeight = height;

            // While GONE no layout is requested; a switch away from GONE requests one itself, so
            // the stored size is used then.
            if (getVisibility() != GONE) {
                requestLayout();
            }
        }
    }

    public void setAdvertisementLoaded(boolean loaded) {
        if (adLoaded != loaded) {
            adLoaded = loaded;
            updateVisibility();
        }
    }

    public void setAdvertisementSupported(boolean supported) {
        if (adSupported != supported) {
            adSupported = supported;
            updateVisibility();
        }
    }

    private void updateVisibility() {
        setVisibility(adLoaded && adSupported ? VISIBLE : GONE);
    }
}
