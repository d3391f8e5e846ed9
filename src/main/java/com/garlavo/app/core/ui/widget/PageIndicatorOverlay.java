/*
 * Page indicator that forwards pager events to its children as PageIndicatorWrapper does. It also
 * carries the PageOverlay marker, which NLViewPager.addView uses to keep such children ordered
 * after the pages. It adds no behavior of its own.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An overlay {@link android.view.View} for {@link android.support.v4.view.ViewPager}.
 */
public class PageIndicatorOverlay extends PageIndicatorWrapper implements NLViewPager.PageOverlay {

    public PageIndicatorOverlay(Context context) {
        super(context);
    }

    public PageIndicatorOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageIndicatorOverlay(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
