/*
 * Page indicator that rebroadcasts each pager event it receives to its direct children that
 * implement PageChangeListener. Every override first runs the PageIndicator behavior, so the
 * adapter observer bookkeeping is done before children hear of an adapter change. It then walks
 * the children in index order and passes itself as the indicator argument. Children nested deeper
 * than one level are not reached.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

/**
 * An wrapper class for {@link android.support.v4.view.ViewPager}
 * {@link com.garlavo.app.core.ui.widget.PageIndicator} that all child view will receive all events.
 */
@SuppressWarnings("WeakerAccess")
public class PageIndicatorWrapper extends PageIndicator {

    public PageIndicatorWrapper(Context context) {
        super(context);
    }

    public PageIndicatorWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageIndicatorWrapper(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // The child count is read once at loop start, and views that do not implement
        // PageChangeListener are skipped.
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof PageChangeListener) {
                ((PageChangeListener) child).onPageScrolled(this, position, positionOffset,
                    positionOffsetPixels);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof PageChangeListener) {
                ((PageChangeListener) child).onPageSelected(this, position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof PageChangeListener) {
                ((PageChangeListener) child).onPageScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // super runs first, so the observer has moved to newAdapter before any child reacts.
        super.onAdapterChanged(oldAdapter, newAdapter);
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof PageChangeListener) {
                ((PageChangeListener) child).onAdapterChanged(this, oldAdapter, newAdapter);
            }
        }
    }

    @Override
    protected void onDataSetChanged() {
        // Reached through the adapter observer whenever the pager's adapter reports a data change.
        super.onDataSetChanged();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof PageChangeListener) {
                ((PageChangeListener) child).onDataSetChanged(this);
            }
        }
    }

    /**
     * Mirrors ViewPager.OnPageChangeListener plus the adapter and data-set callbacks. Each call
     * carries the dispatching indicator, so a child can query getPager or getPagerAdapter.
     */
    public interface PageChangeListener {

        void onPageScrolled(PageIndicator indicator, int i, float v, int i1);

        void onPageSelected(PageIndicator indicator, int i);

        void onPageScrollStateChanged(PageIndicator indicator, int i);

        void onAdapterChanged(PageIndicator indicator, PagerAdapter oldAdapter,
            PagerAdapter newAdapter);

        void onDataSetChanged(PageIndicator indicator);
    }
}
