/*
 * Extends DrawerLayout so that drawers are detected from its children and tied to menu handling.
 * It registers its own listener with the base class, which forwards each drawer event first to an
 * optional ActionBarDrawerToggle and then to the listener given through setDrawerListener. After
 * inflation, each side is unlocked and its indicator enabled only if a child drawer exists there.
 * handleMenuItem then opens or closes drawers for the home item and a configurable right-side
 * item, closing the opposite drawer.
 */
package com.garlavo.app.core.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.garlavo.app.core.R;

/**
 * An enhanced {@code DrawerLayout} that supports auto-detecting drawers.
 */
public class NLDrawerLayout extends DrawerLayout {

    /**
     * Optional; while it is null, every toggle call in this class is skipped.
     */
    private ActionBarDrawerToggle drawerToggle;
    private DrawerListener userDrawerListener;
    /**
     * Flags are kept per absolute side, left and right, not start and end; the toggle follows only
     * the left flag.
     */
    private boolean leftIndicatorEnabled, rightIndicatorEnabled;
    /**
     * Menu item ID that handleMenuItem treats as the button for the end drawer.
     */
    private int rightIndicatorId;

    public NLDrawerLayout(Context context) {
        this(context, null);
    }

    public NLDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.drawerLayoutStyle);
    }

    public NLDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Set before readAttributes, so a toggle created there starts with its indicator enabled.
        leftIndicatorEnabled = true;
        rightIndicatorEnabled = true;
        // Goes through super because the override below only stores the caller's listener instead
        // of registering it.
        super.setDrawerListener(drawerListenerProxy);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NLDrawerLayout, defStyleAttr, 0);
        // A color of 0 is taken as unset and keeps the base scrim; missing shadow drawables are
        // likewise skipped.
        int scrim = a.getColor(R.styleable.NLDrawerLayout_scrimColor, 0);
        if (scrim != 0) {
            setScrimColor(scrim);
        }
        Drawable leftShadow = a.getDrawable(R.styleable.NLDrawerLayout_drawerShadowLeft);
        if (leftShadow != null) {
            setDrawerShadow(leftShadow, GravityCompat.START);
        }
        Drawable rightShadow = a.getDrawable(R.styleable.NLDrawerLayout_drawerShadowRight);
        if (rightShadow != null) {
            setDrawerShadow(rightShadow, GravityCompat.END);
        }
        setRightIndicatorId(a.getResourceId(R.styleable.NLDrawerLayout_rightIndicatorId, 0));
        // A toggle is built from attributes only when the context is itself an Activity and
        // drawerToggleEnabled is true; missing descriptions pass 0.
        if (context instanceof Activity) {
            if (a.getBoolean(R.styleable.NLDrawerLayout_drawerToggleEnabled, false)) {
                int res = a.getResourceId(R.styleable.NLDrawerLayout_drawerToggle_contentDescOpen, 0);
                int res2 = a.getResourceId(R.styleable.NLDrawerLayout_drawerToggle_contentDescClose, 0);
                setDrawerToggle((Activity) context, res, res2);
            }
        }
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only at this point; a side without a drawer child gets its indicator
        // disabled and is locked closed.
        setDrawerIndicatorEnabled(findDrawerView(GravityCompat.START) != null, GravityCompat.START);
        setDrawerIndicatorEnabled(findDrawerView(GravityCompat.END) != null, GravityCompat.END);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // Forwarded so the toggle can update for the new configuration.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void setDrawerListener(DrawerListener listener) {
        userDrawerListener = listener;
    }

    public void setDrawerToggle(Activity activity, int openRes, int closeRes) {
        setDrawerToggle(new ActionBarDrawerToggle(activity, this, openRes, closeRes));
    }

    public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        this.drawerToggle = drawerToggle;
        // A new toggle takes over the current left flag.
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(leftIndicatorEnabled);
        }
    }

    public void setRightIndicatorId(int rightIndicatorId) {
        this.rightIndicatorId = rightIndicatorId;
    }

    public void setHomeAsUpIndicator(Drawable upDrawable) {
        if (drawerToggle != null) {
            drawerToggle.setHomeAsUpIndicator(upDrawable);
        }
    }

    public void setHomeAsUpIndicator(int resId) {
        if (drawerToggle != null) {
            drawerToggle.setHomeAsUpIndicator(resId);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        setDrawerIndicatorEnabled(enabled, GravityCompat.START);
        setDrawerIndicatorEnabled(enabled, GravityCompat.END);
    }

    @SuppressLint("RtlHardcoded")
    public void setDrawerIndicatorEnabled(boolean enabled, int drawerGravity) {
        // Start and end are resolved against this view's layout direction. For example,
        // GravityCompat.START in a right-to-left layout becomes Gravity.RIGHT and changes
        // rightIndicatorEnabled, leaving the toggle untouched.
        drawerGravity = getDrawerSide(this, drawerGravity);
        if (drawerGravity == Gravity.LEFT) {
            leftIndicatorEnabled = enabled;
            setDrawerToggleIndicatorEnabled(enabled);
        } else if (drawerGravity == Gravity.RIGHT) {
            rightIndicatorEnabled = enabled;
        }
        // Disabling also locks the drawer closed, so the user cannot swipe it open.
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED, drawerGravity);
    }

    @SuppressLint("RtlHardcoded")
    public void setDrawerIndicatorEnabled(boolean enabled, View drawerView) {
        int drawerGravity = 0;
        if (drawerView != null) {
            // The drawer's side comes from its own layout_gravity, resolved with its own layout
            // direction.
            final int gravity = ((LayoutParams) drawerView.getLayoutParams()).gravity;
            drawerGravity = resolveAbsoluteGravity(drawerView, gravity);
        }
        // A null view, or one without horizontal gravity such as the content child, is rejected.
        if ((drawerGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            throw new IllegalArgumentException("View " + drawerView + " is not a drawer with appropriate layout_gravity");
        }
        setDrawerIndicatorEnabled(enabled, drawerGravity);
    }

    /**
     * Find a drawer with the given gravity. Return null if there is no drawer for that gravity.
     *
     * @param gravity The gravity of the drawer to return.
     * @return The drawer view, or null if not found.
     */
    public View findDrawerView(int gravity) {
        final int drawerSide = getDrawerSide(this, gravity);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;

            // Each child's side is resolved with its own layout direction; the first child on the
            // requested side is returned.
            if (getDrawerSide(child, childGravity) != drawerSide)
                continue;

            return child;
        }
        return null;
    }

    /**
     * Synchronize the state of the drawer toggle indicator with the linked drawers.
     */
    public void syncDrawerToggle() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Close the start drawer if it is visible, otherwise close the end drawer if it is visible.
     *
     * @return True if a visible drawer has been closed, otherwise false.
     */
    public boolean isAnyDrawerVisible() {
        // Because of the short-circuit, when the start drawer was visible the end drawer is
        // neither checked nor closed.
        return closeDrawerIfOpen(GravityCompat.START) || closeDrawerIfOpen(GravityCompat.END);
    }

    /**
     * Handle navigation items of the associated menu item.
     *
     * @param item The associated menu item.
     * @return True if the item has been handled, otherwise false.
     */
    public boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home item is consumed only if the left indicator is enabled, a toggle and a
            // start drawer exist, and the toggle handles the item; afterwards the end drawer is
            // closed.
            if (leftIndicatorEnabled) {
                if (drawerToggle != null && findDrawerView(GravityCompat.START) != null) {
                    if (drawerToggle.onOptionsItemSelected(item)) {
                        closeDrawerIfOpen(GravityCompat.END);
                        return true;
                    }
                }
            }
        } else if (id == rightIndicatorId && rightIndicatorEnabled) {
            // Returns true whenever an end drawer exists, whether it was opened or closed.
            if (findDrawerView(GravityCompat.END) != null) {
                closeDrawerIfOpen(GravityCompat.START);
                if (!isDrawerVisible(GravityCompat.END)) {
                    openDrawer(GravityCompat.END);
                } else {
                    closeDrawer(GravityCompat.END);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Close the drawer with given gravity if it is opened.
     *
     * @param gravity The drawer gravity
     * @return True if the drawer was visible and has been closed, otherwise false.
     */
    public boolean closeDrawerIfOpen(int gravity) {
        // isDrawerVisible is also true while a drawer is partly slid out, so a half-open drawer is
        // closed too.
        boolean visible = isDrawerVisible(gravity);
        if (visible) {
            closeDrawer(gravity);
        }
        return visible;
    }

    private void setDrawerToggleIndicatorEnabled(boolean enabled) {
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    private static int resolveAbsoluteGravity(View drawer, int gravity) {
        // Turns START and END into LEFT and RIGHT for the view's layout direction.
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(drawer));
    }

    private static int getDrawerSide(View drawer, int gravity) {
        // Keeps only the horizontal bits. For example, START|TOP in a left-to-right layout becomes
        // LEFT|TOP and then LEFT, and a gravity with no horizontal part gives 0.
        return resolveAbsoluteGravity(drawer, gravity) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private final DrawerListener drawerListenerProxy = new DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // The toggle is updated before the user listener in each of the four events.
            if (drawerToggle != null) {
                drawerToggle.onDrawerSlide(drawerView, slideOffset);
            }
            if (userDrawerListener != null) {
                userDrawerListener.onDrawerSlide(drawerView, slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (drawerToggle != null) {
                drawerToggle.onDrawerOpened(drawerView);
            }
            if (userDrawerListener != null) {
                userDrawerListener.onDrawerOpened(drawerView);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (drawerToggle != null) {
                drawerToggle.onDrawerClosed(drawerView);
            }
            if (userDrawerListener != null) {
                userDrawerListener.onDrawerClosed(drawerView);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (drawerToggle != null) {
                drawerToggle.onDrawerStateChanged(newState);
            }
            if (userDrawerListener != null) {
                userDrawerListener.onDrawerStateChanged(newState);
            }
        }
    };
}
