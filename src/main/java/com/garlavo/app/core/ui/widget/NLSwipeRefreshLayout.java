/*
 * Extends SwipeRefreshLayout to read its progress colours and background from styled attributes.
 * It also lets a nested ScrollHacker child stop this layout from intercepting touches for one
 * gesture. A ScrollHacker finds its nearest enclosing NLSwipeRefreshLayout when attached. It
 * forwards each requestDisallowInterceptTouchEvent call into this layout's disallowIntercept flag
 * and to this layout's parent. onInterceptTouchEvent checks that flag, and dispatchTouchEvent
 * clears it at the start and end of every gesture so it never outlives one gesture.
 */
package com.garlavo.app.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.app.core.R;

public class NLSwipeRefreshLayout extends SwipeRefreshLayout {
    public NLSwipeRefreshLayout(Context context) {
        super(context);
        init(context, null);
    }

    public NLSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        readStyleAttributes(ctx, attrs);
    }

    private void readStyleAttributes(Context ctx, AttributeSet attrs) {
        // Defaults come from the theme's swipeRefreshLayoutStyle attribute when the XML leaves
        // them unset.
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.NLSwipeRefreshLayout,
                R.attr.swipeRefreshLayoutStyle, 0);
        // The colour scheme is an array resource read as int colours; 0 means the attribute is
        // absent and the defaults stay.
        int progressColors = a.getResourceId(
                R.styleable.NLSwipeRefreshLayout_nl_colorScheme, 0);
        if (progressColors != 0) {
            Resources resources = ctx.getResources();
            int[] colorsRes = resources.getIntArray(progressColors);
            setColorSchemeColors(colorsRes);
        }
        // The background is passed on as a resource id, and 0 again means unset.
        int backgroundColor = a.getResourceId(
                R.styleable.NLSwipeRefreshLayout_progressBackgroundColor, 0);
        if (backgroundColor != 0) {
            setProgressBackgroundColor(backgroundColor);
        }
        // The TypedArray must be recycled after its last read.
        a.recycle();
    }

    /**
     * Set only through setDisallowIntercept, which ScrollHacker calls for its gesture.
     */
    private boolean disallowIntercept;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int actionMasked = MotionEventCompat.getActionMasked(ev);
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // We're starting a new gesture; reset the disallow intercept flag.
            setDisallowIntercept(false);
        }

        // The flag is cleared before dispatching a down, so a stale value cannot block the new
        // gesture, and after dispatching up or cancel, so it still holds during the final event.
        final boolean handled = super.dispatchTouchEvent(ev);

        if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
            // We're finished the current gesture; reset the disallow intercept flag.
            setDisallowIntercept(false);
        }

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't intercept while a ScrollHacker child has disallowed interception.
        return !disallowIntercept && super.onInterceptTouchEvent(ev);
    }

    /**
     * Package-private so that only code in this package, such as the nested ScrollHacker, can set
     * it.
     */
    void setDisallowIntercept(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    public static class ScrollHacker extends FrameLayout {
        private NLSwipeRefreshLayout refreshLayout;

        public ScrollHacker(Context context) {
            super(context);
        }

        public ScrollHacker(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ScrollHacker(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(21)
        public ScrollHacker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Walks up the ancestor chain and keeps the nearest NLSwipeRefreshLayout, ignoring any
            // further out.
            for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof NLSwipeRefreshLayout) {
                    refreshLayout = ((NLSwipeRefreshLayout) parent);
                    break;
                }
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            // Dropping the reference on detach stops forwarding to a layout this view no longer
            // sits in.
            refreshLayout = null;
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // The normal call still runs first, so the request also travels up the direct parent
            // chain as usual.
            super.requestDisallowInterceptTouchEvent(disallowIntercept);

            if (refreshLayout != null) {
                // Pass the disallow intercept flag on to the enclosing NLSwipeRefreshLayout.
                refreshLayout.setDisallowIntercept(disallowIntercept);
                // Also ensure that all parents do not intercept touch events.
                final ViewParent parent = refreshLayout.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(disallowIntercept);
                }
            }
        }
    }
}
