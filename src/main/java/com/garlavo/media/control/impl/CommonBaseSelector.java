/*
 * Base for a checkable, button-like layout that opens a popup window above itself and reports when
 * the popup is shown and dismissed. A click on the button view calls showPopup, which uses the
 * configured or lazily created content, sizes and positions the popup, and on success marks the
 * selector checked and notifies the SelectorChangeListener. The popup's dismiss listener clears
 * the checked state again. The checked state is mirrored to each Checkable child and to the
 * drawable state. Popup appearance, content layout, width and button ID come from XML attributes,
 * and a change of orientation dismisses the popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public abstract class CommonBaseSelector extends LinearLayout implements Checkable, VideoController.SelectorController {

    /**
     * Extra drawable state merged in onCreateDrawableState while checked, so state-list
     * backgrounds can show the open state.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private boolean checked;
    /**
     * Starts at 0 and is set from the current configuration during init; onConfigurationChanged
     * compares against it to detect a real orientation change.
     */
    private int orientation;

    private int buttonId;
    private int popupContentId;
    /**
     * A value of -1, or any value that is not positive, makes showPopup use this view's own width.
     */
    private int popupWidth;

    private View button;
    private PopupWindow popup;
    private View popupContent;
    private SelectorChangeListener selectorListener;

    public CommonBaseSelector(Context context) {
        super(context);
        init(context, null);
    }

    public CommonBaseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (buttonId != -1) {
            // Resolved here rather than in init because child views only exist after inflation;
            // the listener set on this view in init stays in place.
            button = findViewById(buttonId);
            // An ID that is not found falls back to this view; the click listener is then set on
            // the resolved button.
            if (button == null) {
                button = this;
            }
            button.setOnClickListener(clickListener);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Created first because loadAttributes may already apply the animation style, background
        // and content to the popup.
        popup = createPopupWindow(context, dismissListener);

        buttonId = -1;
        popupWidth = -1;
        // Defaults to this view so clicks open the popup even without a button ID attribute.
        button = this;
        loadAttributes(context, attrs);

        button.setOnClickListener(clickListener);

        Configuration config = getResources().getConfiguration();
        // force records the starting orientation without calling onLandscapeChanged, so only later
        // changes dismiss the popup.
        applyOrientation(config.orientation, true);
    }

    private void loadAttributes(Context context, AttributeSet set) {
        if (set != null) {
            TypedArray attrs = context.obtainStyledAttributes(set, R.styleable.M_CommonBaseSelector, 0, 0);
            buttonId = attrs.getResourceId(R.styleable.M_CommonBaseSelector_m_buttonId, buttonId);
            popupWidth = attrs.getDimensionPixelSize(R.styleable.M_CommonBaseSelector_m_popupWindowWidth, popupWidth);

            // -1 means the attribute is not set, so setPopupAnimationStyle and setPopupContent run
            // only when it is present.
            int temp = attrs.getResourceId(R.styleable.M_CommonBaseSelector_m_popupAnimationStyle, -1);
            if (temp != -1) {
                setPopupAnimationStyle(temp);
            }
            Drawable drawable = attrs.getDrawable(R.styleable.M_CommonBaseSelector_m_popupBackground);
            if (drawable != null) {
                setPopupBackground(drawable);
            }
            temp = attrs.getResourceId(R.styleable.M_CommonBaseSelector_m_popupContentLayout, -1);
            if (temp != -1) {
                setPopupContent(temp);
            }

            attrs.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // New children take on the current checked state before they are attached, so they match
        // the children already present.
        syncChildChecked(child);
        super.addView(child, index, params);
    }

    private void syncChildChecked(View child) {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyOrientation(newConfig.orientation, false);
    }

    private void applyOrientation(int orientation, boolean force) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            if (!force) {
                // Called only for a real change, with true when the new orientation is landscape.
                onLandscapeChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * The default only dismisses the popup; an override that skips super leaves the popup open on
     * rotation.
     */
    protected void onLandscapeChanged(boolean toLandscape) {
        dismissPopup();
    }

    @Override
    public void setChecked(boolean checked) {
        // Nothing happens when the state is unchanged, which avoids redundant drawable refreshes
        // and child updates.
        if (this.checked != checked) {
            this.checked = checked;

            refreshDrawableState();

            int count = getChildCount();
            for (int i = 0; i < count; i++) {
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

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setOnSelectorChangeListener(SelectorChangeListener listener) {
        selectorListener = listener;
    }

    public View getButton() {
        return button;
    }

    public void setPopupContent(int resId) {
        // Resource ID 0 clears the content, and the same ID again is ignored, so the layout is not
        // inflated twice.
        if (popupContentId != resId) {
            popupContentId = resId;
            if (resId != 0) {
                setPopupContentView(LayoutInflater.from(getContext()).inflate(resId, null));
            } else {
                setPopupContentView(null);
            }
        }
    }

    public void setPopupAnimationStyle(int aniStyle) {
        popup.setAnimationStyle(aniStyle);
    }

    public void setPopupBackground(Drawable drawable) {
        popup.setBackgroundDrawable(drawable);
    }

    public void setPopupContent(View content) {
        if (popupContent != content) {
            // Clearing the stored ID makes a later setPopupContent call with the former resource
            // ID inflate that layout again.
            popupContentId = 0;
            setPopupContentView(content);
        }
    }

    public View getPopupContent() {
        return popupContent;
    }

    protected void setPopupContentView(View content) {
        popupContent = content;
        popup.setContentView(content);
    }

    protected boolean showPopup(PopupWindow popup) {
        View content = popupContent;
        if (content == null) {
            // Content is built on demand only when none was set, and the created view is kept for
            // later showings.
            content = createPopupContent();
            if (content != null) {
                setPopupContentView(content);
            }
        }

        if (content == null) {
            return false;
        } else {
            // With popupWidth at -1 and this view 300 pixels wide, the popup is 300 pixels wide;
            // with a root view 1920 pixels tall and this view's top at y 1500, the y offset below
            // is 1920 - 1500 = 420, measured from the bottom, so the popup's bottom edge lands at
            // y 1500.
            popup.setWidth(popupWidth > 0 ? popupWidth : getWidth());

            int[] location = new int[2];
            getLocationOnScreen(location);

            // Anchor the popup's bottom-left corner at the top-left corner of this view.
            popup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, location[0], getRootView().getHeight() - location[1]);
            return true;
        }
    }

    protected void dismissPopup() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    protected PopupWindow createPopupWindow(Context context, PopupWindow.OnDismissListener dismissListener) {
        PopupWindow popup = new PopupWindow(context);
        popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOnDismissListener(dismissListener);
        return popup;
    }

    protected View createPopupContent() {
        return null;
    }

    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checked state and the shown callback happen only when showPopup returns true,
            // that is, when there is content to show.
            if (showPopup(popup)) {
                setChecked(true);
                if (selectorListener != null) {
                    selectorListener.onSelectorShown(CommonBaseSelector.this);
                }
            }
        }
    };

    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Also runs when dismissPopup closes the popup on rotation, so the checked state is
            // cleared there too.
            setChecked(false);
            if (selectorListener != null) {
                selectorListener.onSelectorDismissed(CommonBaseSelector.this);
            }
        }
    };

}
