/*
 * Keeps a checked flag on a FrameLayout, whatever the class name suggests, reports it to drawables
 * through state_checked, and mirrors it onto direct children that implement Checkable. The flag
 * reaches children at two points: in addView before attachment, and in setChecked after the
 * layout's own drawable state is refreshed; toggle simply flips the flag through setChecked.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FrameLayout that is itself {@link Checkable} and propagates its checked state
 * to any {@link Checkable} children.
 */
public class CheckableRelativeLayout extends FrameLayout implements Checkable {

    private static final int[] checkedStateSet = {
        android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        syncChildChecked(child);

        super.addView(child, index, params);
    }

    private void syncChildChecked(View child) {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so merging state_checked cannot overrun the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // Refreshing re-runs onCreateDrawableState, which reads the flag stored just above, so
            // the assignment must come first.
            refreshDrawableState();

            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                // Only direct children are visited, and children that are not Checkable are left
                // alone.
                View child = getChildAt(i);
                if (child instanceof Checkable) {
                    ((Checkable) child).setChecked(checked);
                }
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
