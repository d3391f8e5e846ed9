package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.R;

/**
 * <p> NL extended {@link ViewPager}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class NLViewPager extends ViewPager {

    // Created by the field initializer, which runs before the constructor body, so initAttributes
    // can load ratio attributes into it.
    private final RatioLayoutHelper ratioHelper = new RatioLayoutHelper(this);
    private boolean pageScrollable;
    // Set on detach and cleared by the next layout. If the view is re-attached before any layout
    // has run, onAttachedToWindow requests one.
    private boolean layoutPending;

    public NLViewPager(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public NLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Ratio attributes are loaded before the pager's own attributes are applied.
        ratioHelper.loadAttributes(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // When an attribute is missing, the value read falls back to the pager's current setting,
        // so an absent attribute leaves that setting unchanged.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NLViewPager,
            R.attr.viewPagerStyle, 0);
        ViewCompat.setOverScrollMode(this, a.getInt(R.styleable.NLViewPager_android_overScrollMode,
            ViewCompat.getOverScrollMode(this)));

        // The fallback is the field's initial false, so pages are not scrollable unless the
        // attribute turns them on.
        setPageScrollable(a.getBoolean(R.styleable.NLViewPager_pageScrollable, pageScrollable));
        // An XML value of -1 reaches the override below and keeps practically all pages.
        setOffscreenPageLimit(
            a.getInteger(R.styleable.NLViewPager_offscreenPageLimit, getOffscreenPageLimit()));

        int pageMargin = a.getDimensionPixelSize(R.styleable.NLViewPager_pageMargin, 0);
        // A margin of 0 is skipped, which leaves ViewPager's own margin as it is.
        if (pageMargin != 0) {
            setPageMargin(pageMargin);
        }

        Drawable pageMarginDrawable = a.getDrawable(R.styleable.NLViewPager_pageMarginDrawable);
        if (pageMarginDrawable != null) {
            setPageMarginDrawable(pageMarginDrawable);
        }
        a.recycle();
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Nested ViewPager children get special handling only while pageScrollable is set. Every
        // other case goes through ViewPager's normal check.
        if (!pageScrollable || v == this || !(v instanceof ViewPager)) {
            return super.canScroll(v, checkV, dx, x, y);
        } else {
            // checkV is ignored here, and the nested pager's children are not searched. The inner
            // pager's own horizontal scroll range decides whether it takes the drag. The -dx
            // follows ViewPager's own sign convention.
            return ViewCompat.canScrollHorizontally(v, -dx);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Keeps every PageOverlay child after the pages, so pages added later never land above an
        // overlay.
        index = clampOverlayIndex(child, index);
        super.addView(child, index, params);

    }

    /**
     * Adjusts the index so that {@link PageOverlay} children stay above the pages.
     */
    private int clampOverlayIndex(View child, int index) {
        // An overlay with index >= 0 is moved to at least the first existing overlay's position.
        // With no overlay present, max(index, -1) leaves the index unchanged. An overlay with a
        // negative index is appended at the end.
        if (child instanceof PageOverlay) {
            if (index >= 0) {
                index = Math.max(index, getFirstPageOverlayIndex());
            }
        } else if (index > 0) {
            final int firstPageOverlay = getFirstPageOverlayIndex();
            if (firstPageOverlay != -1) {
                index = Math.min(index, firstPageOverlay);
            }
        } else if (index < 0) {
            // A page added with a negative index is inserted just before the first overlay, or
            // appended (-1) when there is none.
            index = getFirstPageOverlayIndex();
        }
        return index;
    }

    // Returns -1 when no child implements PageOverlay.
    private int getFirstPageOverlayIndex() {
        int index = -1;

        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            if (getChildAt(i) instanceof PageOverlay) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (layoutPending) {
            layoutPending = false;
            // No second request is made if one is already pending.
            if (!isLayoutRequested()) {
                requestLayout();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        layoutPending = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper's resulting width and height are passed to ViewPager as its measure specs.
        ratioHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(ratioHelper.getMeasuredWidth(), ratioHelper.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutPending = false;
    }

    /**
     * Set w/h ratio.
     */
    public void setRatio(String ratio) {
        ratioHelper.setRatio(ratio);
    }

    /**
     * Set w/h ratio.
     */
    @SuppressWarnings("unused")
    public void setRatio(float w, float h) {
        ratioHelper.setRatio(w, h);
    }

    /**
     * Set number of pages that should be retained to either side of the current page in the view
     * hierarchy in an idle state. Pages beyond this limit will be recreated from the adapter when
     * needed.
     *
     * <p>This is offered as an optimization. If you know in advance the number of pages you will
     * need to support or have lazy-loading mechanisms in place on your pages, tweaking this setting
     * can have benefits in perceived smoothness of paging animations and interaction. If you have a
     * small number of pages (3-4) that you can keep active all at once, less time will be spent in
     * layout for newly created view subtrees as the user pages back and forth.
     *
     * <p>You should keep this limit low, especially if your pages have complex layouts. This
     * setting defaults to 1.
     * <p>Set -1 to keep practically all pages.
     *
     * @param limit How many pages will be kept offscreen in an idle state.
     */
    @Override
    public void setOffscreenPageLimit(int limit) {
        // -1 becomes a very large limit, so practically every page is retained. Any other value,
        // including other negatives, is passed to ViewPager unchanged.
        super.setOffscreenPageLimit(limit == -1 ? 1073741822 : limit);
    }

    /**
     * Sets whether this view pager is scrollable for pages or not.
     */
    public void setPageScrollable(boolean pageScrollable) {
        // This is read only by canScroll and affects only nested ViewPager children.
        this.pageScrollable = pageScrollable;
    }

    /**
     * Marks a {@link View} implementing this interface will be placed as an overlay layer of the
     * {@link ViewPager}.
     */
    public interface PageOverlay {
    }

    /**
     * A wrapper class of {@link ViewPager.OnPageChangeListener} to do nothing by default.
     */
    public static class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * An {@link ViewPager.OnPageChangeListener} that does nothing; subclasses override what they need.
     */
    public static class PageChangeAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
