/*
 * Hosts a single CenterLayout and keeps a chosen child of it centered by scrolling the bar.
 * CenterLayout picks as its target the first added child whose LinearLayout gravity is exactly
 * CENTER, or a view passed to setTarget. After each layout and each target change it scrolls its
 * parent so that the target's midpoint lines up with the parent's midpoint, or it centers the
 * whole layout when there is no target.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class CommonCenterControlBar extends CommonControlBar {

    public CommonCenterControlBar(Context context) {
        super(context);
    }

    public CommonCenterControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Checked before adding, so a rejected view never becomes a child.
        checkChild(child);
        super.addView(child, index, params);
    }

    private void checkChild(View child) {
        // The bar holds exactly one CenterLayout, since centering scrolls this bar as a whole.
        if (getChildCount() > 0) {
            throw new IllegalStateException("Only supports one direct child");
        }

        if (!(child instanceof CenterLayout)) {
            throw new IllegalStateException("Child must be CenterLayout.");
        }
    }

    public static class CenterLayout extends LinearLayout {

        private View target;
        /**
         * Installed on the superclass in the constructors; a listener passed by callers is stored
         * in childListener and forwarded to, so target tracking keeps working when one is set.
         */
        private final OnHierarchyChangeListener internalListener = new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (childListener != null) {
                    childListener.onChildViewAdded(parent, child);
                }
                // Only the first matching child becomes the target automatically; later CENTER
                // children are ignored while a target exists.
                if (target == null) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params instanceof LinearLayout.LayoutParams) {
                        // The gravity must equal CENTER exactly; a value such as CENTER_VERTICAL
                        // alone does not match.
                        if (((LinearLayout.LayoutParams) params).gravity == Gravity.CENTER) {
                            setTarget(child);
                        }
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (childListener != null) {
                    childListener.onChildViewRemoved(parent, child);
                }
                // Removing the target falls back to centering the whole layout.
                if (target == child) {
                    setTarget(null);
                }
            }
        };
        private OnHierarchyChangeListener childListener;

        public CenterLayout(Context context) {
            super(context);
            installListener(context);
        }

        public CenterLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            installListener(context);
        }

        private void installListener(Context context) {
            super.setOnHierarchyChangeListener(internalListener);
        }

        @Override
        public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
            childListener = listener;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Re-centered after every layout because child positions and sizes may have changed.
            super.onLayout(changed, l, t, r, b);
            centerTarget();
        }

        public void setTarget(View child) {
            if (target != child) {
                target = child;
                centerTarget();
            }
        }

        private void centerTarget() {
            ViewParent parent = getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                View child = target;
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    int p1;
                    int p2;
                    if (child != null) {
                        // Child coordinates are relative to this layout, so this layout's own left
                        // edge is added to get the position inside the parent.
                        p1 = getLeft() + child.getLeft();
                        p2 = p1 + child.getWidth();
                    } else {
                        p1 = getLeft();
                        p2 = getRight();
                    }
                    // For example, a layout at left 0 with the target at left 100 and 50 wide, in
                    // a parent 200 wide, gives (100 + 150 - 200) / 2 = 25, which moves the
                    // target's midpoint 125 onto the parent's midpoint 100.
                    int offsetX = (p1 + p2 - parentView.getWidth()) / 2;
                    parentView.scrollTo(offsetX, 0);
                } else {
                    int p1;
                    int p2;
                    if (child != null) {
                        p1 = getTop() + child.getTop();
                        p2 = p1 + child.getHeight();
                    } else {
                        p1 = getTop();
                        p2 = getBottom();
                    }
                    // The same calculation as the horizontal case, applied to top, bottom and the
                    // parent's height.
                    int offsetY = (p1 + p2 - parentView.getHeight()) / 2;
                    parentView.scrollTo(0, offsetY);
                }
            }
        }

    }

}
