/*
 * Places each child on its own by aligning a point on the child with a point on the parent's
 * padded area, both given as fractions of their sizes. onMeasure sizes the layout to the largest
 * child plus margins and padding, and onLayout positions each visible child with computePosition.
 * Children need PivotLayoutParams: the generateLayoutParams overrides create them and
 * checkLayoutParams rejects other types, which the casts in measure and layout rely on.
 */
package com.garlavo.app.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.R;

public class PivotLayout extends ViewGroup {

    public PivotLayout(Context context) {
        super(context);
    }

    public PivotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PivotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PivotLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Ask all children to measure themselves and compute the measurement of this layout based on
     * the child measurements.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dimension set by this call is overwritten by setMeasuredDimension at the end of this
        // method.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        //Find the largest child size including margins
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                // Each child is measured against this layout's own specs with no space marked as
                // used, so children do not shrink one another.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

                PivotLayoutParams lp = (PivotLayoutParams) child.getLayoutParams();
                // The width and height maxima may come from different children.
                maxWidth = Math.max(maxWidth,
                    child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight,
                    child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against the minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        //Report our final dimensions.
        int resolvedWidth = resolveSize(maxWidth, widthMeasureSpec);
        int resolvedHeight = resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(resolvedWidth, resolvedHeight);
    }

    /**
     * Positions each child by its inner and outer pivots, shifted by its margins.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myPaddingLeft = getPaddingLeft();
        int myPaddingTop = getPaddingTop();
        // The available area is the layout's own size minus its padding.
        int myWidth = r - l - myPaddingLeft - getPaddingRight();
        int myHeight = b - t - myPaddingTop - getPaddingBottom();

        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                PivotLayoutParams lp = (PivotLayoutParams) child.getLayoutParams();

                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();

                // Margins shift the child rather than shrink it. A leftMargin of 8 moves the child
                // 8 px right, rightMargin moves it left, and equal margins cancel out.
                int pl = computePosition(childW, myWidth, myPaddingLeft, lp.innerPivotX,
                    lp.outerPivotX) + (lp.leftMargin - lp.rightMargin);
                int pt = computePosition(childH, myHeight, myPaddingTop, lp.innerPivotY,
                    lp.outerPivotY) + (lp.topMargin - lp.bottomMargin);
                int pr = pl + childW;
                int pb = pt + childH;
                child.layout(pl, pt, pr, pb);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PivotLayoutParams;
    }

    /**
     * Children added without params fill both dimensions and keep centered pivots.
     */
    protected PivotLayoutParams createDefaultLayoutParams() {
        return new PivotLayoutParams(PivotLayoutParams.MATCH_PARENT,
            PivotLayoutParams.MATCH_PARENT);
    }

    public PivotLayoutParams createLayoutParams(AttributeSet attrs) {
        return new PivotLayoutParams(getContext(), attrs);
    }

    protected PivotLayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        // Pivots are not copied from the source, so they stay at their 0.5 defaults even when the
        // source is a PivotLayoutParams.
        return new PivotLayoutParams(p);
    }

    /**
     * parentSize*outerPivot is the anchor in the parent and childSize*innerPivot the anchor in the
     * child. For example, parent 100 and child 40 with both pivots 0.5 give 50 - 20 = 30; with
     * both pivots 1 they give 60, which is right-aligned. The cast truncates before padding is
     * added.
     */
    private static int computePosition(final int childSize, final int parentSize, final int padding,
        final float innerPivot, final float outerPivot) {
        return (int) ((parentSize * outerPivot) - (childSize * innerPivot)) + padding;
    }

    public static class PivotLayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Pivots are fractions: 0 is the left or top edge, 0.5 the center and 1 the right or
         * bottom edge. Values outside 0 to 1 put the anchor outside the box.
         */
        private float innerPivotX = 0.5f;
        private float innerPivotY = 0.5f;
        private float outerPivotX = 0.5f;
        private float outerPivotY = 0.5f;

        public PivotLayoutParams(int width, int height) {
            super(width, height);
        }

        public PivotLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Any pivot absent from the XML keeps its 0.5 default.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PivotLayout_Layout, 0, 0);

            innerPivotX = a.getFloat(R.styleable.PivotLayout_Layout_layout_innerPivotX, innerPivotX);
            innerPivotY = a.getFloat(R.styleable.PivotLayout_Layout_layout_innerPivotY, innerPivotY);
            outerPivotX = a.getFloat(R.styleable.PivotLayout_Layout_layout_outerPivotX, outerPivotX);
            outerPivotY = a.getFloat(R.styleable.PivotLayout_Layout_layout_outerPivotY, outerPivotY);

            a.recycle();
        }

        public PivotLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
