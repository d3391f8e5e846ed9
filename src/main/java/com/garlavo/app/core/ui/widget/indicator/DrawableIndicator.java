/*
 * Draws one shared drawable once per page, in a row or a column, and marks the current page by
 * giving that copy the checked state. Count and position arrive through the page-change callbacks:
 * adapter and data changes set the count from InflatingPagerAdapter.getPageCount, and scroll and
 * selection callbacks set the position, both feeding updateCurrentIndex. updateIconSize turns the
 * requested sizes and the drawable into drawnIconWidth and drawnIconHeight, which drive both the
 * minimum size and the drawing. Nothing is drawn without an icon, below minimumCount, or when the
 * strip has zero size.
 */
package com.garlavo.app.core.ui.widget.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.garlavo.app.core.R;
import com.garlavo.app.core.ui.adapter.InflatingPagerAdapter;
import com.garlavo.app.core.ui.widget.PageIndicator;
import com.garlavo.app.core.ui.widget.PageIndicatorWrapper;

public class DrawableIndicator extends View implements PageIndicatorWrapper.PageChangeListener {

    /**
     * Applied to the icon for the current page while every other copy gets EMPTY_STATE_SET, so a
     * state-list drawable can show them differently.
     */
    private static final int[] checkedStateSet = { android.R.attr.state_checked };

    private int orientation;
    private int gravity;

    private int minimumCount;
    private int count;
    private int currentIndex;

    private Drawable icon;
    /**
     * iconWidth and iconHeight are the requested sizes, where 0 means use the drawable's intrinsic
     * size; the drawn values are the resolved sizes kept by updateIconSize.
     */
    private int drawnIconWidth, iconWidth;
    private int drawnIconHeight, iconHeight;

    /**
     * position is the raw page position from the callbacks, while currentIndex is that position
     * clamped by updateCurrentIndex.
     */
    private int position;
    private int iconSpacing;
    /**
     * Last ViewPager scroll state seen; onPageSelected only moves the indicator while this is
     * idle.
     */
    private int scrollState;

    public DrawableIndicator(Context context) {
        this(context, null);
    }

    public DrawableIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetScrollState();
        loadAttributes(context, attrs, defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.DrawableIndicator, defStyle, 0);

        // A gravity of 0 becomes centred on both axes in setGravity, and orientation 0 is
        // LinearLayout.HORIZONTAL.
        setGravity(a.getInt(R.styleable.DrawableIndicator_android_gravity, 0));
        setOrientation(a.getInt(R.styleable.DrawableIndicator_android_orientation, 0));
        setMinimumCount(a.getInteger(R.styleable.DrawableIndicator_indicatorMinCount, 0));
        // Width and height are set while the icon is still null, so their updateIconSize calls
        // resolve only the explicit values or 0; setIcon then resolves again with the drawable.
        setIconWidth(a.getDimensionPixelSize(R.styleable.DrawableIndicator_indicatorIconWidth, 0));
        setIconHeight(a.getDimensionPixelSize(R.styleable.DrawableIndicator_indicatorIconHeight, 0));
        setIconSpacing(a.getDimensionPixelSize(R.styleable.DrawableIndicator_indicatorIconSpacing, 0));
        setIcon(a.getDrawable(R.styleable.DrawableIndicator_indicatorIcon));

        a.recycle();
    }

    /**
     * Fills in whichever axis is missing with centring, so Gravity.TOP becomes TOP plus
     * CENTER_HORIZONTAL and 0 becomes fully centred; START and END count as horizontal here.
     */
    public void setGravity(int gravity) {
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.CENTER_HORIZONTAL;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.CENTER_VERTICAL;
        }
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
            invalidate();
        }
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Only redraws because the minimum decides whether anything is drawn, not how large the view
     * is.
     */
    public void setMinimumCount(int minimumCount) {
        minimumCount = Math.max(minimumCount, 0);
        if (this.minimumCount != minimumCount) {
            this.minimumCount = minimumCount;
            invalidate();
        }
    }

    public void setIcon(int iconRes) {
        // Resource ids of 0 or below clear the icon.
        setIcon(iconRes > 0 ? getResources().getDrawable(iconRes) : null);
    }

    public void setIcon(Drawable icon) {
        if (this.icon != icon) {
            this.icon = icon;
            // Layout is requested only when the resolved size changes, but a redraw always happens
            // since the drawable itself differs.
            if (updateIconSize()) {
                requestLayout();
            }
            invalidate();
        }
    }

    public void setIconWidth(int iconWidth){
        iconWidth = Math.max(iconWidth, 0);
        if (this.iconWidth != iconWidth) {
            this.iconWidth = iconWidth;
            // A new explicit width only triggers layout if the resolved size changes; for example
            // setting it equal to the intrinsic width changes nothing.
            if (updateIconSize()) {
                requestLayout();
                invalidate();
            }
        }
    }

    public void setIconHeight(int iconHeight){
        iconHeight = Math.max(iconHeight, 0);
        if (this.iconHeight != iconHeight) {
            this.iconHeight = iconHeight;
            if (updateIconSize()) {
                requestLayout();
                invalidate();
            }
        }
    }

    public void setIconSpacing(int iconSpacing) {
        if (this.iconSpacing != iconSpacing) {
            this.iconSpacing = iconSpacing;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Per axis, the explicit size wins if nonzero, else the drawable's intrinsic size, else 0.
     * Bounds sit at the origin because onDraw places each copy by translating the canvas. Returns
     * true when the resolved size differs from the last one.
     */
    private boolean updateIconSize() {
        final int iconWidth, iconHeight;
        if (this.iconWidth != 0) {
            iconWidth = this.iconWidth;
        } else if (icon != null) {
            iconWidth = icon.getIntrinsicWidth();
        } else {
            iconWidth = 0;
        }
        if (this.iconHeight != 0) {
            iconHeight = this.iconHeight;
        } else if (icon != null){
            iconHeight = icon.getIntrinsicHeight();
        } else {
            iconHeight = 0;
        }

        if (icon != null) {
            icon.setBounds(0, 0, iconWidth, iconHeight);
        }

        boolean sizeChanged = drawnIconWidth != iconWidth || drawnIconHeight != iconHeight;
        if (sizeChanged) {
            drawnIconWidth = iconWidth;
            drawnIconHeight = iconHeight;
        }
        return sizeChanged;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = this.icon;
        if (icon == null) return;

        int count = this.count;
        if (count < minimumCount) return;

        int currentIndex = this.currentIndex;
        boolean vertical = orientation == LinearLayout.VERTICAL;
        // Step between copies: only HORIZONTAL moves along x and only VERTICAL along y; any other
        // orientation gives a zero strip size and returns below.
        int dx = orientation == LinearLayout.HORIZONTAL ? drawnIconWidth + iconSpacing : 0;
        int dy = vertical ? drawnIconHeight + iconSpacing : 0;
        // Resolves START and END against the layout direction so the offset switches only see LEFT
        // and RIGHT.
        int absoluteGravity = GravityCompat.getAbsoluteGravity(
                gravity, ViewCompat.getLayoutDirection(this));

        int rw = getIconsWidth();
        int rh = getIconsHeight();
        if (rw == 0 || rh == 0) return;

        canvas.save();
        canvas.translate(
                computeHorizontalOffset(absoluteGravity, rw),
                computeVerticalOffset(absoluteGravity, rh));
        for (int i = 0; i < count; i++) {
            // The one drawable is re-stated before each draw. currentIndex of -1 or equal to count
            // matches no copy, so none is checked.
            icon.setState(i == currentIndex ? checkedStateSet : EMPTY_STATE_SET);
            icon.draw(canvas);
            canvas.translate(dx, dy);
        }
        canvas.restore();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // Strip width plus horizontal padding, or the View's own minimum if that is larger; three
        // 10px icons with 4px spacing and 8px padding each side give 54.
        return Math.max(getIconsWidth() + getPaddingLeft() + getPaddingRight(),
                super.getSuggestedMinimumWidth());
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return Math.max(getIconsHeight(), super.getSuggestedMinimumHeight());
    }

    private int getIconsWidth() {
        if (count <= 0) return 0;
        if (orientation == LinearLayout.HORIZONTAL) {
            // For example count 3, icon width 10, spacing 4 gives 30 + 8 = 38.
            return count * drawnIconWidth + (count - 1) * iconSpacing;
        } else if (orientation == LinearLayout.VERTICAL) {
            return drawnIconWidth;
        } else {
            return 0;
        }
    }

    private int getIconsHeight() {
        if (count <= 0) return 0;
        if (orientation == LinearLayout.HORIZONTAL) {
            return drawnIconHeight;
        } else if (orientation == LinearLayout.VERTICAL) {
            return count * drawnIconHeight + (count - 1) * iconSpacing;
        } else {
            return 0;
        }
    }

    @SuppressLint("RtlHardcoded")
    private int computeHorizontalOffset(int absoluteGravity, int rw) {
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return getPaddingLeft();
            case Gravity.RIGHT:
                return getWidth() - getPaddingRight() - rw;
            case Gravity.CENTER_HORIZONTAL:
            default:
                // Centres within the padded area: width 100, padding 10 and 10, strip 38 gives
                // (100 + 10 - 10 - 38) / 2 = 31, leaving 21px on each side inside the padding.
                return (getWidth() + getPaddingLeft() - getPaddingRight() - rw) / 2;
        }
    }

    private int computeVerticalOffset(int absoluteGravity, int rh) {
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                return getPaddingTop();
            case Gravity.BOTTOM:
                return getHeight() - getPaddingBottom() - rh;
            case Gravity.CENTER_VERTICAL:
            default:
                return (getHeight() + getPaddingTop() - getPaddingBottom() - rh) / 2;
        }
    }

    private void resetScrollState() {
        scrollState = ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public void onPageScrolled(PageIndicator pageIndicator, int position, float positionOffset, int positionOffsetPixels) {
        // Wraps positions beyond the count, e.g. position 7 with count 3 becomes 1.
        if (count > 0) position %= count;
        // Past the halfway point the next page is shown, wrapping the last to 0; count 3, position
        // 2, offset 0.6 gives 0. At or below half the position stays.
        if (positionOffset <= 0.5f) { // move to left page
        } else { // move to right page
            position = position + 1 > count - 1 ? 0 : position + 1;
        }
        setPosition(position);
    }

    @Override
    public void onPageSelected(PageIndicator pageIndicator, int position) {
        if (count > 0) position %= count;
        // While a scroll is in progress the position comes from onPageScrolled instead.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            setPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(PageIndicator pageIndicator, int state) {
        scrollState = state;
    }

    @Override
    public void onAdapterChanged(PageIndicator pageIndicator, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // The count is refreshed first so the reset to page 0 is clamped against the new count.
        onDataSetChanged(pageIndicator);
        setPosition(0);
    }

    @Override
    public void onDataSetChanged(PageIndicator pageIndicator) {
        // The cast requires the indicator's adapter to be an InflatingPagerAdapter or null; any
        // other adapter type throws ClassCastException.
        InflatingPagerAdapter adapter = (InflatingPagerAdapter) pageIndicator.getPagerAdapter();
        setCount(adapter != null ? adapter.getPageCount() : 0);
    }

    public void setCount(int count) {
        count = Math.max(count, 0);
        if (this.count != count) {
            this.count = count;
            // The clamp depends on count, so the index is recomputed before layout and redraw.
            updateCurrentIndex();
            requestLayout();
            invalidate();
        }
    }

    public void setPosition(int position){
        if (this.position != position) {
            this.position = position;
            // Redraws only if the clamped index changes; with count 3, moving from position 5 to 6
            // keeps the index at 3.
            if (updateCurrentIndex()) {
                invalidate();
            }
        }
    }

    private boolean updateCurrentIndex() {
        // Clamps into the range -1 to count inclusive.
        int currentIndex = Math.max(Math.min(position, count), -1);
        boolean indexChanged = this.currentIndex != currentIndex;
        if (indexChanged) {
            this.currentIndex = currentIndex;
        }
        return indexChanged;
    }

}
