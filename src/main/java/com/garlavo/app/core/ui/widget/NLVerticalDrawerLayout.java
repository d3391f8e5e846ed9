/*
 * A FrameLayout that treats the first child whose layout_gravity has a top or bottom vertical part
 * as that edge's drawer. onFinishInflate hides the drawers; openDrawer shows one, moves it one
 * height beyond its edge and animates it back to zero translation, and closeDrawer animates it out
 * again, then hides it and resets its translation. Visibility is the open state: both methods
 * return early when the drawer is already in the wanted state, so repeated calls are ignored.
 * During each slide the registered DrawerListeners get the open fraction, which
 * DrawerArrowDrawable turns into the rotation of its icon.
 */
package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose child laid out with layout_gravity top (or bottom) is a drawer that slides over the content from
 * that edge: {@link #openDrawer(int)} and {@link #closeDrawer(int)}; a tap on the content outside an open drawer
 * closes it.
 */
public class NLVerticalDrawerLayout extends FrameLayout {

    /**
     * In milliseconds, as ViewPropertyAnimator takes it, for both opening and closing.
     */
    private static final long SLIDE_DURATION = 200;

    /** Told how far the drawer is open, 0 (closed) to 1 (open). */
    public interface DrawerListener {
        /**
         * While opening, offset is the animated fraction; while closing, it is 1 minus the
         * fraction. The end actions finish with exactly 1 or 0.
         */
        void onDrawerSlide(View drawerView, float offset);
    }

    /**
     * Nothing here removes a listener, and adding the same one twice makes it called twice per
     * update.
     */
    private final List<DrawerListener> listeners = new ArrayList<>();

    public NLVerticalDrawerLayout(Context context) {
        super(context);
    }

    public NLVerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLVerticalDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children exist; hiding the drawers makes closed the starting state that
        // openDrawer and closeDrawer test against.
        for (int gravity : new int[]{Gravity.TOP, Gravity.BOTTOM}) {
            View drawer = findDrawerView(gravity);
            if (drawer != null) {
                drawer.setVisibility(GONE);
            }
        }
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /** The child laid out at the given vertical edge, or null. */
    public View findDrawerView(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The cast holds because FrameLayout gives its children FrameLayout.LayoutParams; -1
            // means no gravity was set. Only the vertical bits are compared, so
            // TOP|CENTER_HORIZONTAL (0x31 & 0x70 = 0x30) matches a TOP request, and the first
            // matching child in child order wins.
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (childGravity != -1 && (childGravity & Gravity.VERTICAL_GRAVITY_MASK) == (gravity & Gravity.VERTICAL_GRAVITY_MASK)) {
                return child;
            }
        }
        return null;
    }

    public void openDrawer(int gravity) {
        final View drawer = findDrawerView(gravity);
        // A visible drawer is open or opening, so a second call does not restart the slide.
        if (drawer == null || drawer.getVisibility() == VISIBLE) {
            return;
        }
        drawer.setVisibility(VISIBLE);
        // Draws the drawer above the content; this reorders the children, which does not matter
        // here because drawers are found by gravity, not by index.
        drawer.bringToFront();
        // Set before animating so the drawer starts fully beyond its edge and never shows at rest
        // first.
        final float from = closedOffset(drawer, gravity);
        drawer.setTranslationY(from);
        drawer.animate().translationY(0).setDuration(SLIDE_DURATION).setUpdateListener(
                new android.animation.ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                        dispatchSlide(drawer, animation.getAnimatedFraction());
                    }
                }).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Reports 1 once more at the end so listeners always finish on the fully
                        // open value.
                        dispatchSlide(drawer, 1);
                    }
                }).start();
    }

    public void closeDrawer(int gravity) {
        final View drawer = findDrawerView(gravity);
        // A hidden drawer is already closed, so there is nothing to animate.
        if (drawer == null || drawer.getVisibility() != VISIBLE) {
            return;
        }
        drawer.animate().translationY(closedOffset(drawer, gravity)).setDuration(SLIDE_DURATION).setUpdateListener(
                new android.animation.ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                        dispatchSlide(drawer, 1 - animation.getAnimatedFraction());
                    }
                }).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Hides first, then resets the translation so the view is at rest before
                        // the next open sets its own start offset; 0 is reported last.
                        drawer.setVisibility(GONE);
                        drawer.setTranslationY(0);
                        dispatchSlide(drawer, 0);
                    }
                }).start();
    }

    private float closedOffset(View drawer, int gravity) {
        // A GONE drawer may not have been measured yet and has height 0, so the layout's height is
        // used instead. Example: a 300px bottom drawer gives 300 (pushed down), a top one -300
        // (pushed up).
        int height = drawer.getHeight() > 0 ? drawer.getHeight() : getHeight();
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height : -height;
    }

    private void dispatchSlide(View drawer, float offset) {
        // Iterates over a copy so a listener added during a callback causes no
        // ConcurrentModificationException.
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the gesture's first event is checked; returning true takes the rest of the gesture
        // from the children, so the tap that closes a drawer does not also reach the content.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int gravity : new int[]{Gravity.TOP, Gravity.BOTTOM}) {
                View drawer = findDrawerView(gravity);
                if (drawer != null && drawer.getVisibility() == VISIBLE) {
                    Rect hit = new Rect();
                    // The hit rect includes the drawer's translation and is in this layout's
                    // coordinates, the same as the event's x and y.
                    drawer.getHitRect(hit);
                    if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
                        // The top drawer is checked before the bottom one, and at most one drawer
                        // closes per tap.
                        closeDrawer(gravity);
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A menu icon for the drawer: the given drawable turned upside down as the top drawer opens (an arrow pointing
     * down becomes one pointing up). {@link #attach()} starts following the layout.
     */
    public static class DrawerArrowDrawable extends Drawable implements DrawerListener {

        protected final NLVerticalDrawerLayout layout;
        private final Drawable icon;
        /**
         * The last offset reported, from 0 (closed) to 1 (open).
         */
        private float progress;

        public DrawerArrowDrawable(NLVerticalDrawerLayout layout, int drawableRes) {
            this.layout = layout;
            // mutate() gives this icon its own state, so setAlpha and setColorFilter do not change
            // other drawables loaded from the same resource.
            this.icon = ContextCompat.getDrawable(layout.getContext(), drawableRes).mutate();
        }

        @SuppressWarnings("unchecked")
        public <T extends DrawerArrowDrawable> T attach() {
            layout.addDrawerListener(this);
            return (T) this;
        }

        @Override
        public void onDrawerSlide(View drawerView, float offset) {
            // The drawer view is ignored, so any drawer of the layout, top or bottom, turns the
            // icon.
            progress = offset;
            invalidateSelf();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // The icon fills exactly this drawable's bounds, so the rotation below turns it about
            // its own center.
            icon.setBounds(bounds);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int saved = canvas.save();
            // Example: progress 0.5 rotates 90 degrees about the center, 1 gives 180; save and
            // restore limit the rotation to this icon.
            canvas.rotate(180 * progress, bounds.exactCenterX(), bounds.exactCenterY());
            icon.draw(canvas);
            canvas.restoreToCount(saved);
        }

        @Override
        public int getIntrinsicWidth() {
            return icon.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return icon.getIntrinsicHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            icon.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            icon.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return icon.getOpacity();
        }
    }

    /** The menu icon of a screen's top drawer (the filter of the master pages). */
    public static class DrawerToggle extends DrawerArrowDrawable {

        /**
         * Adds nothing to DrawerArrowDrawable; attach() must still be called before it follows the
         * layout.
         */
        public DrawerToggle(NLVerticalDrawerLayout layout, int drawableRes) {
            super(layout, drawableRes);
        }
    }
}
