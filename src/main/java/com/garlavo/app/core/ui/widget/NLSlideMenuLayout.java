/*
 * Turns a row into a horizontally swipeable item. The first child is content stretched to the row
 * width, and the second, a LinearLayout menu, is laid out just past the right edge. onTouchEvent
 * tracks a drag and shifts both children left through moveContent. On release, a fling or a long
 * enough drag opens the menu and anything else closes it. Opening and closing each animate with
 * their own ScrollerCompat, which computeScroll steps per frame and chooses by menuState. A touch
 * down first closes any open sibling row of this type, and a menu item click reports its index and
 * removes the row from its parent.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class NLSlideMenuLayout extends FrameLayout {
    private int touchSlop;
    private ScrollerCompat closeScroller, openScroller;
    private LinearLayout menuView;
    private View contentView;
    /**
     * closeDistance holds the content offset when closing began, so computeScroll can count it
     * back down to zero.
     */
    private int downX, closeDistance;
    private int downY;
    private boolean isTap;
    /**
     * 0 means open and 1 means closed; it starts closed, and it picks the scroller computeScroll
     * reads and the base offset for drags.
     */
    private int menuState = 1;
    /**
     * A fling counts only if the finger travels more than 15dp leftward with an X velocity below
     * -500dp/s, since leftward velocity is negative.
     */
    private int minFlingDistance = dpToPx(15);
    private int minFlingVelocity = -dpToPx(500);
    private GestureDetectorCompat gestureDetector;
    private boolean flung;
    private GestureDetector.OnGestureListener gestureListener;
    private SlideMenuListener listener;

    public NLSlideMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public NLSlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NLSlideMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                flung = false;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 minus e2 on X is positive when the finger moved left.
                if (e1.getX() - e2.getX() > minFlingDistance && velocityX < minFlingVelocity) {
                    flung = true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        // Builds both scrollers up front; the null interpolators leave their default easing.
        setInterpolator(null, null);
    }

    public void setInterpolator(Interpolator openInterpolator, Interpolator closeInterpolator) {
        closeScroller = ScrollerCompat.create(getContext(), closeInterpolator);
        openScroller = ScrollerCompat.create(getContext(), openInterpolator);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        menuView = (LinearLayout) getChildAt(1);
        // Each menu child's listener captures its own index as the position reported to the
        // listener.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final int position = i;
            menuView.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    ((ViewGroup) getParent()).removeView(NLSlideMenuLayout.this);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentView.layout(0, 0, getMeasuredWidth(), contentView.getMeasuredHeight());
        // The menu starts at x equal to the row width, hidden until the content shifts left.
        menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        boolean handleEvent = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                flung = false;
                isTap = true;
                // If a sibling was open, this down goes unconsumed, so this row receives none of
                // the rest of the gesture and the touch only closes the other row.
                handleEvent = !closeOthers();
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger drags left.
                int dx = (int) (downX - ev.getX());
                int dy = (int) (downY - ev.getY());
                if (Math.abs(dx) > touchSlop) {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        // Once horizontal travel passes the slop, the parent (for example a
                        // scrolling list) stops intercepting, so this row keeps the drag.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    if (Math.abs(dy) > touchSlop || Math.abs(dx) > touchSlop) {
                        isTap = false;
                    }
                    // When already open, the drag offsets from the fully open position: with a
                    // 200px menu, a 50px rightward drag gives dx -50 and an offset of 150.
                    moveContent(menuState == 0 ? (dx + menuView.getWidth()) : dx);
                    handleEvent = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Open when flung or dragged left past half the menu, measured from the down
                // point: with a 200px menu, a 120px drag exceeds 100 and opens.
                if (flung || downX - ev.getX() > menuView.getWidth() / 2) {
                    openMenu();
                    handleEvent = true;
                } else {
                    // isOpen is read before closeMenu runs, so a content click fires only for a
                    // closed row touched without moving past the slop.
                    if (!isOpen() && isTap && listener != null) {
                        listener.onContentClick();
                    }
                    closeMenu();
                }
                break;
            default:
                handleEvent = super.onTouchEvent(ev);
        }
        return handleEvent;
    }

    private void moveContent(int pos) {
        // Clamps the offset to the range 0 to menu width: with a 200px menu, 250 becomes 200 and
        // -30 becomes 0.
        pos = pos > menuView.getWidth() ? menuView.getWidth() : pos;
        pos = pos < 0 ? 0 : pos;
        // Both children move left by the same amount, so the menu's left edge stays on the
        // content's right edge.
        contentView.layout(-pos, contentView.getTop(), contentView.getWidth() - pos, contentView.getBottom());
        menuView.layout(contentView.getWidth() - pos, menuView.getTop(), contentView.getWidth() + menuView.getWidth() - pos, menuView.getBottom());
    }

    @Override
    public void computeScroll() {
        // Called during drawing; postInvalidate keeps frames coming until the active scroller
        // finishes.
        if (menuState == 0) {
            if (openScroller.computeScrollOffset()) {
                moveContent(openScroller.getCurrX());
                postInvalidate();
            }
        } else {
            if (closeScroller.computeScrollOffset()) {
                // The close scroller runs from 0 to closeDistance, so subtracting it walks the
                // offset from closeDistance down to 0.
                moveContent(closeDistance - closeScroller.getCurrX());
                postInvalidate();
            }
        }
    }

    public void closeMenu() {
        menuState = 1;
        // A shifted content view has a negative left, so for a left of -120 closeDistance is 120.
        closeDistance = -contentView.getLeft();
        closeScroller.startScroll(0, 0, closeDistance, 0, 350);
        postInvalidate();
    }

    public void openMenu() {
        menuState = 0;
        // The scroll runs from the current offset by a full menu width, and moveContent's clamp
        // caps it: starting at 80 with a 200px menu, 80 to 280 is held at 200.
        openScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0, 350);
        postInvalidate();
    }

    private boolean closeOthers() {
        boolean isClosed = false;
        ViewGroup group = (ViewGroup) getParent();
        // Scans the parent's children and closes only the first open row found, then stops.
        for (int i = 0; i < group.getChildCount(); i++) {
            View childView = group.getChildAt(i);
            if (childView instanceof NLSlideMenuLayout) {
                NLSlideMenuLayout sml = (NLSlideMenuLayout) childView;
                if (sml.isOpen()) {
                    sml.closeMenu();
                    return true;
                }
            }
        }
        return isClosed;
    }

    public boolean isOpen() {
        return menuState == 0;
    }

    public class NLSlideMenuView extends LinearLayout {
        protected NLSlideMenuView() {
            super(null);
        }
    }

    private int dpToPx(int dp) {
        // Converts dp to pixels with the display density, truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Callbacks for a menu item click (by child index) and for a tap on a closed row's content.
     */
    public interface SlideMenuListener {
        void onItemClick(int position);

        void onContentClick();
    }

    public void setSlideMenuLayoutListener(SlideMenuListener sl) {
        listener = sl;
    }
}
