/*
 * Sizes and places a PopupWindow whose content view is this FrameLayout, relative either to an
 * anchor view's screen bounds or to the anchor window's visible display frame. showAt drives a
 * fixed chain. computeAnchorRect fills the frames and the target, and computeSize resolves width
 * and height. computePosition then builds a primary and a secondary Placement per axis from the
 * align bits and directions. It measures wrap-content layouts when needed, swaps to the secondary
 * side when the primary side lacks room, and turns the result into gravity, x and y. The current*
 * fields hold that result, which showAt applies by updating the showing popup in place or by
 * dismissing and reshowing it.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlavo.media.R;

import java.lang.ref.WeakReference;

public class CommonPopupLayout extends FrameLayout {

    /**
     * Target mode.
     * 0 uses the bounds of the anchor view, 2 uses the visible display frame.
     */
    private int targetMode;

    /**
     * Computed target rectangle.
     */
    private final Rect target = new Rect();

    /**
     * Amount by which each side of the visible display frame is moved inward to form the available
     * frame, keeping the popup that far from the window edges.
     */
    private final Rect screenPadding = new Rect();

    /**
     * Requested popup width: a size, {@link LayoutParams#MATCH_PARENT} or {@link LayoutParams#WRAP_CONTENT}.
     */
    private int popupWidth = LayoutParams.WRAP_CONTENT;

    /**
     * Requested popup height: a size, {@link LayoutParams#MATCH_PARENT} or {@link LayoutParams#WRAP_CONTENT}.
     */
    private int popupHeight = LayoutParams.WRAP_CONTENT;

    /**
     * Maximal popup width, 0 means no limit.
     */
    private int maximalWidth;

    /**
     * Maximal popup height, 0 means no limit.
     */
    private int maximalHeight;

    /**
     * Bit field kept by setHorizontalAlign. The 0x30 bits pick the anchor point on the target: 0
     * is the edge chosen by direction, 16 left, 32 right and 48 center. The 0x03 bits pick the
     * gravity: 0 follows the direction, 1 is left, 2 is right, and 3 is left gravity shifted back
     * by half the width to center the popup.
     */
    private int horizontalAlign;

    /**
     * Same encoding as horizontalAlign for the vertical axis, with 16 meaning top, 32 bottom, 1
     * top gravity and 2 bottom gravity.
     */
    private int verticalAlign;

    /**
     * Preferred horizontal direction, 0 resolves it from the available space.
     * In case if no possible placement found for a requested direction, alternative direction is used.
     */
    private int horizontalPreferredDirection = 2;

    /**
     * Preferred vertical direction, 0 resolves it from the available space.
     * In case if no possible placement found for a requested direction, alternative direction is used.
     */
    private int verticalPreferredDirection = 2;

    private int maximalListItems;

    /**
     * Subtracted from the anchor x before the gravity conversion, so a positive value moves the
     * popup toward smaller x for both left and right gravity. For example, anchor 500 with offset
     * 20 gives x 480 with left gravity. With right gravity and a frame right of 720 it gives 240
     * from the right edge, which is again 20 pixels further left.
     */
    private int offsetX;

    /**
     * Applied like offsetX on the vertical axis: a positive value moves the popup up for both top
     * and bottom gravity.
     */
    private int offsetY;

    /**
     * Created on first use by resolveBackground and then reused, so an identity comparison can
     * tell this modal filler apart from a background the caller set.
     */
    private Drawable transparentBackground;

    /**
     * Captured from the freshly created PopupWindow before any attribute is applied, so it holds
     * the platform default rather than an attribute value.
     */
    private final int defaultAnimationStyle;

    private final Drawable defaultBackground;

    private int adjustConfigChanges;

    /**
     * Two-bit mask read by computeBackgroundLevel; setUpdateBackgroundLevel drops any higher bits.
     */
    private int updateBackgroundLevel;

    /**
     * Mirrors the popup's focusable flag; setModal compares against it and does nothing when the
     * value is unchanged.
     */
    private boolean modal;

    /**
     * Last orientation seen by updateOrientation, starting at 0, so the first comparison reports a
     * change unless the configuration's orientation is also 0.
     */
    private int orientation;

    /**
     * Weak reference to the view the popup was last shown at. showAt sets it, notifyDismissed
     * clears it, and showAt compares it by identity to choose between an in-place update and a
     * reshow.
     */
    private WeakReference<View> anchor;

    /**
     * Gravity of the last computed placement.
     */
    private int currentGravity;

    /**
     * Expected popup width used for placement decisions.
     * In case of {@link LayoutParams#WRAP_CONTENT WRAP_CONTENT}, it may be replaced by a measured value.
     */
    private int lastWidth;

    /**
     * @see #lastWidth
     */
    private int lastHeight;

    /**
     * Set when the horizontal low align bits are 3. computePosition then subtracts half of
     * lastWidth from x, and resolveMeasure doubles the measuring width.
     */
    private boolean horizontalCentered;

    /**
     * Vertical counterpart of horizontalCentered, driving the same half-height shift and the
     * doubled measuring height.
     */
    private boolean verticalCentered;

    /**
     * true, if the secondary placement may be used instead of the primary one.
     */
    private boolean horizontalFit;

    /**
     * true, if the secondary placement may be used instead of the primary one.
     */
    private boolean verticalFit;

    /**
     * Working direction for the current pass, reset from horizontalPreferredDirection by
     * computePosition. When gravity follows the direction, 1 puts the popup on the left of the
     * anchor point and 2 on the right. resolveHorizontalDirection replaces 0 with one of them.
     */
    private int horizontalDirection;

    /**
     * Vertical counterpart of horizontalDirection, where 1 means above the anchor point and 2
     * means below it.
     */
    private int verticalDirection;

    /**
     * Reused buffer for getLocationOnScreen, so no array is allocated on each layout pass.
     */
    private final int[] screenLocation = new int[2];

    /**
     * The anchor window's visible display frame. Besides feeding availableFrame, it is the
     * reference edge when x or y is converted for right or bottom gravity.
     */
    private final Rect windowFrame = new Rect();

    /**
     * windowFrame shrunk by screenPadding; target mode 2 uses it as the target, and every space
     * figure is measured against it.
     */
    private final Rect availableFrame = new Rect();

    /**
     * Value passed to showAtLocation and update. With left gravity it is the x of the popup's left
     * edge; with right gravity it is the distance of the popup's right edge from
     * windowFrame.right.
     */
    private int currentX;

    /**
     * Vertical counterpart of currentX: the top edge with top gravity, or the distance from
     * windowFrame.bottom with bottom gravity.
     */
    private int currentY;

    /**
     * Actual popup window width.
     */
    private int currentWidth;

    /**
     * Actual popup window height.
     */
    private int currentHeight;

    private DismissListener dismissListener;

    private PositionListener positionListener;

    private ConfigurationListener configurationListener;

    /**
     * True only while showAt dismisses the popup to reshow it, so the dismiss listener set in
     * initialize skips notifyDismissed and leaves the anchor and DismissListener alone.
     */
    private boolean dismissing;

    private final PopupWindow popup;

    /**
     * Preferred side per axis. After swapPlacements it holds the side actually used, and only its
     * values reach currentGravity, currentX and currentY.
     */
    private final Placement primaryPlacement = new Placement();

    /**
     * Alternative side per axis, tried only when horizontalFit or verticalFit allows it;
     * swapPlacements exchanges it with primaryPlacement one axis at a time.
     */
    private final Placement secondaryPlacement = new Placement();

    /**
     * Inflates without a parent and casts the root unchecked. The layout's root must be a
     * CommonPopupLayout of the type the caller assigns it to, otherwise a ClassCastException
     * follows.
     */
    public static <T extends CommonPopupLayout> T inflate(Context context, int layoutId) {
        return (T) LayoutInflater.from(context).inflate(layoutId, null);
    }

    public CommonPopupLayout(Context context) {
        this(context, null);
    }

    public CommonPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The defaults are read from this PopupWindow before initialize applies attributes, since
        // attributes may change its background and animation style.
        PopupWindow popup = createPopup(context);
        defaultAnimationStyle = popup.getAnimationStyle();
        defaultBackground = popup.getBackground();
        this.popup = popup;

        initialize(context, attrs);
    }

    private static PopupWindow createPopup(Context context) {
        return new PopupWindow(context);
    }

    private void initialize(Context context, AttributeSet attrs) {
        PopupWindow popup = this.popup;
        // Makes this layout the popup's content view, so every later show or update places this
        // view.
        popup.setContentView(this);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Skips notification for the internal dismiss in showAt, which reshows the popup
                // at once; real dismissals clear the anchor and reach the DismissListener.
                if (!dismissing) {
                    notifyDismissed();
                }
            }
        });

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.M_CommonPopupLayout, 0, 0);
            // Omitted attributes fall back to the current field values and so keep the initial
            // settings; only the screen paddings default to 0 instead.
            setModal(a.getBoolean(R.styleable.M_CommonPopupLayout_m_modal, modal));
            setScreenPaddingHorizontal(a.getDimensionPixelSize(
                    R.styleable.M_CommonPopupLayout_m_horizontalScreenPadding, 0));
            setScreenPaddingVertical(
                    a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_verticalScreenPadding, 0));
            setOffsetX(a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_offsetX, offsetX));
            setOffsetY(a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_offsetY, offsetY));
            setPopupWidth(a.getLayoutDimension(R.styleable.M_CommonPopupLayout_m_popupWidth, popupWidth));
            setPopupHeight(a.getLayoutDimension(R.styleable.M_CommonPopupLayout_m_popupHeight, popupHeight));
            setMaximalWidth(a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_maxWidth, maximalWidth));
            setMaximalHeight(a.getDimensionPixelSize(R.styleable.M_CommonPopupLayout_m_maxHeight, maximalHeight));
            setHorizontalAlign(a.getInt(R.styleable.M_CommonPopupLayout_m_horizontalAlign, horizontalAlign));
            setVerticalAlign(a.getInt(R.styleable.M_CommonPopupLayout_m_verticalAlign, verticalAlign));
            setHorizontalPreferredDirection(a.getInt(R.styleable.M_CommonPopupLayout_m_horizontalPreferredDirection,
                    horizontalPreferredDirection));
            setVerticalPreferredDirection(a.getInt(R.styleable.M_CommonPopupLayout_m_verticalPreferredDirection,
                    verticalPreferredDirection));
            setMaximalListItems(a.getInt(R.styleable.M_CommonPopupLayout_m_maxListItems, maximalListItems));
            // Only a present attribute replaces the background; otherwise the popup keeps whatever
            // background it already has.
            Drawable background = a.getDrawable(R.styleable.M_CommonPopupLayout_m_popupBackground);
            if (background != null) {
                setPopupBackground(background);
            }

            // -1 marks an absent attribute, in which case the popup keeps its current animation
            // style.
            int animationStyle = a.getResourceId(R.styleable.M_CommonPopupLayout_m_popupAnimationStyle, -1);
            if (animationStyle != -1) {
                setPopupAnimationStyle(animationStyle);
            }

            setUpdateBackgroundLevel(a.getInt(R.styleable.M_CommonPopupLayout_m_updateBackgroundLevel,
                    updateBackgroundLevel));
            setAdjustConfigChanges(a.getInt(R.styleable.M_CommonPopupLayout_m_adjustConfigChanges, adjustConfigChanges));
            a.recycle();
        }
    }

    protected void notifyDismissed() {
        // The anchor is dropped before the listener runs, so a listener calling getCurrentParent
        // sees null.
        anchor = null;

        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }


    // == Configuration change handler == /

    /**
     * On an orientation change of a showing popup, adjusts it as set by {@link #setAdjustConfigChanges(int)}:
     * 1 refreshes the popup, 2 dismisses it.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change counts here. Because showAt also records the orientation, a
        // change already seen by a show is not reported again.
        if (updateOrientation(newConfig, true) && isShowing()) {
            switch (adjustConfigChanges) {
                case 1:
                    refresh();
                    break;
                case 2:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the new orientation and tells the ConfigurationListener only when it differs from the
     * stored one. configurationUpdated is true from onConfigurationChanged and false from showAt;
     * the return value says whether the orientation changed.
     */
    private boolean updateOrientation(Configuration newConfig, boolean configurationUpdated) {
        boolean changed = false;
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            changed = true;
        }

        if (changed && configurationListener != null) {
            configurationListener.onConfigurationUpdated(newConfig, configurationUpdated);
        }

        return changed;
    }


    // == Lifecycle == /

    public void show(View anchor) {
        // Shows without forcing an update when the popup is already showing at the same anchor and
        // gravity.
        showAt(anchor, false);
    }

    /**
     * Shows this popup at a specified anchor.
     * This call computes the popup size and position before showing it on the screen.
     *
     * @param isRefresh passed as the force flag of {@link PopupWindow#update(int, int, int, int, boolean)}
     *                  when the popup is already showing at the same anchor and gravity.
     * @see #refresh()
     */
    public void showAt(View anchor, boolean isRefresh) {
        // Syncs the stored orientation with the current resources before layout; if it differs,
        // the ConfigurationListener is told with false.
        updateOrientation(getResources().getConfiguration(), false);

        // Saved before computeLayout overwrites currentGravity, so the showing popup is kept only
        // if the new gravity matches.
        int oldGravity = currentGravity;
        computeLayout(anchor);
        int x = currentX;
        int y = currentY;
        int w = currentWidth;
        int h = currentHeight;
        int g = currentGravity;


        if (positionListener != null) {
            // The listener sees the new position before the popup moves.
            positionListener.onPositionChanged(x, y, g);
        }

        PopupWindow popup = this.popup;

        Drawable background = popup.getBackground();
        if (background != null) {
            // The level encodes the chosen side, for example 3 for right and bottom gravity when
            // both level bits are set, so a level-aware background can match the side.
            background.setLevel(computeBackgroundLevel(g));
        }

        if (popup.isShowing()) {
            WeakReference<View> lastAnchor = this.anchor;

            // PopupWindow.update takes no gravity or anchor, so it is used only when both are
            // unchanged; the anchor is compared by identity.
            if (g == oldGravity && lastAnchor != null && lastAnchor.get() == anchor) {
                popup.update(x, y, w, h, isRefresh);
                return;
            }

            // Gravity or anchor changed: the popup is dismissed and shown again.
            dismissing = true;
            // The finally block resets the flag even if dismiss throws, so later real dismissals
            // still notify.
            try {
                popup.dismiss();
            } finally {
                dismissing = false;
            }
        }

        // Held weakly, so the popup does not keep the anchor view alive; refreshAnchor returns
        // false once the view is collected.
        this.anchor = new WeakReference<View>(anchor);
        // w and h may still be WRAP_CONTENT, which PopupWindow accepts as a layout size.
        popup.setWidth(w);
        popup.setHeight(h);
        // With right or bottom gravity, x and y count from that edge, as computePosition prepared
        // them.
        popup.showAtLocation(anchor, g, x, y);
    }

    public boolean refresh() {
        // Passes false, so an in-place update is not forced.
        return refreshAnchor(false);
    }

    /**
     * Refreshes this popup refering to current {@link #anchor this.anchor} View.
     *
     * @return true, if this popup is showing and anchor is still available.
     */
    public boolean refreshAnchor(boolean update) {
        if (isShowing()) {
            View anchor = getCurrentParent();
            if (anchor != null) {
                showAt(anchor, update);
                return true;
            }
        }

        return false;
    }

    public void dismiss() {
        // Runs the popup's dismiss listener with dismissing false, so notifyDismissed clears the
        // anchor and informs the DismissListener.
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }


    // == Help == /

    public View getCurrentParent() {
        WeakReference<View> anchor = this.anchor;
        return anchor != null ? anchor.get() : null;
    }

    public int getCurrentWidth() {
        return currentWidth;
    }

    public int getCurrentHeight() {
        return currentHeight;
    }

    public int getCurrentGravity() {
        return currentGravity;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public final PopupWindow getPopup() {
        return popup;
    }

    public ListView getList() {
        // Only direct children are checked and the first ListView wins. A ListView nested in
        // another layout is not found, and setListAdapter then does nothing.
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child instanceof ListView) {
                return (ListView) child;
            }
        }

        return null;
    }

    public void setListAdapter(ListAdapter adapter) {
        final ListView list = getList();
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        final ListView list = getList();
        return list != null ? list.getAdapter() : null;
    }


    // == Generic properties == /

    public CommonPopupLayout setModal(boolean modal) {
        // Only a change is applied, so repeated calls leave a background set in between untouched.
        if (this.modal != modal) {
            this.modal = modal;

            PopupWindow popup = this.popup;
            popup.setFocusable(modal);
            Drawable background = popup.getBackground();
            // Switches only between null and the shared transparent drawable; a caller's own
            // background survives in both directions.
            Drawable newBackground = resolveBackground(modal, background);
            if (newBackground != background) {
                popup.setBackgroundDrawable(newBackground);
            }
        }

        return this;
    }

    public CommonPopupLayout setTargetToFrame() {
        // frame target mode
        targetMode = 2;
        return this;
    }

    public int getTargetMode() {
        return targetMode;
    }

    public Rect getTarget() {
        return target;
    }

    /**
     * Sets left and right together; the frame is rebuilt from the padding on the next layout, not
     * at once.
     */
    public CommonPopupLayout setScreenPaddingHorizontal(int value) {
        screenPadding.left = value;
        screenPadding.right = value;
        return this;
    }

    public CommonPopupLayout setScreenPaddingVertical(int value) {
        screenPadding.top = value;
        screenPadding.bottom = value;
        return this;
    }

    public Rect getScreenPadding() {
        return screenPadding;
    }

    public CommonPopupLayout setOffsetX(int value) {
        offsetX = value;
        return this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public CommonPopupLayout setOffsetY(int value) {
        offsetY = value;
        return this;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public CommonPopupLayout setPopupWidth(int value) {
        popupWidth = value;
        return this;
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public CommonPopupLayout setPopupHeight(int value) {
        popupHeight = value;
        return this;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    public CommonPopupLayout setMaximalWidth(int value) {
        // Negative values are clamped to 0, which means no limit.
        maximalWidth = Math.max(value, 0);
        return this;
    }

    public int getMaximalWidth() {
        return maximalWidth;
    }

    public CommonPopupLayout setMaximalHeight(int value) {
        maximalHeight = Math.max(value, 0);
        return this;
    }

    public int getMaximalHeight() {
        return maximalHeight;
    }

    public CommonPopupLayout setHorizontalAlign(int value) {
        // keeps the anchor bits (0x30) and the edge bits (0x03)
        horizontalAlign = value & 0x33;
        return this;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public CommonPopupLayout setVerticalAlign(int value) {
        // keeps the anchor bits (0x30) and the edge bits (0x03)
        verticalAlign = value & 0x33;
        return this;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public CommonPopupLayout setHorizontalPreferredDirection(int value) {
        horizontalPreferredDirection = value;
        return this;
    }

    public int getHorizontalPreferredDirection() {
        return horizontalPreferredDirection;
    }

    public CommonPopupLayout setVerticalPreferredDirection(int value) {
        verticalPreferredDirection = value;
        return this;
    }

    public int getVerticalPreferredDirection() {
        return verticalPreferredDirection;
    }

    public CommonPopupLayout setMaximalListItems(int value) {
        // Clamped to 0 in the same way as the maximal sizes.
        maximalListItems = Math.max(value, 0);
        return this;
    }

    public int getMaximalListItems() {
        return maximalListItems;
    }


    public CommonPopupLayout setPopupBackground(Drawable popupBackground) {
        // With a modal popup, null becomes the transparent drawable; with a non-modal popup, the
        // transparent drawable becomes null.
        popup.setBackgroundDrawable(resolveBackground(modal, popupBackground));
        return this;
    }

    /**
     * Returns current background.
     * This method does not return transparent default background set with {@link #setModal(boolean)} method.
     *
     * @return Current popup background.
     */
    public Drawable getPopupBackground() {
        Drawable background = popup.getBackground();
        return background == transparentBackground ? null : background;
    }

    /**
     * Returns default popup backgroud.
     * This is the background the popup window had when it was created,
     * not the value set by {@link #setPopupBackground(Drawable)}.
     *
     * @return <code>null</code> or actual default Android background.
     */
    public Drawable getDefaultPopupBackground() {
        return defaultBackground;
    }

    /**
     * Returns any drawable other than null or the transparent one unchanged. For example, modal
     * with null returns a ColorDrawable of color 0, created on first use, and non-modal with that
     * same drawable returns null.
     */
    private Drawable resolveBackground(boolean modal, Drawable background) {
        if (modal) {
            if (background == null) {
                background = transparentBackground;
                if (background == null) {
                    transparentBackground = background = new ColorDrawable(0);
                }
            }
        } else {
            if (background == transparentBackground) {
                background = null;
            }
        }

        return background;
    }

    public CommonPopupLayout setPopupAnimationStyle(int value) {
        popup.setAnimationStyle(value);
        return this;
    }

    public int getPopupAnimationStyle() {
        return popup.getAnimationStyle();
    }

    public int getDefaultPopupAnimationStyle() {
        return defaultAnimationStyle;
    }

    /**
     * Selects which gravity axes are reflected in the popup background level.
     *
     * @param value Bit 1 for the horizontal axis, bit 2 for the vertical axis.
     */
    public CommonPopupLayout setUpdateBackgroundLevel(int value) {
        updateBackgroundLevel = value & 3;
        return this;
    }

    public int getUpdateBackgroundLevel() {
        return updateBackgroundLevel;
    }

    /**
     * Builds the level from the gravity. When enabled, the horizontal bit is 1 for right gravity.
     * When enabled, the vertical bit shifts that value left and adds 1 for bottom gravity. With
     * mask 3, right and top give 2, left and bottom give 1, and right and bottom give 3; with mask
     * 2 alone, bottom gives 1.
     */
    public int computeBackgroundLevel(int g) {
        int value = 0;
        int ubl = updateBackgroundLevel;
        if ((ubl & 1) != 0) {
            if ((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                value = 1;
            }
        }

        if ((ubl & 2) != 0) {
            value <<= 1;
            if ((g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                value |= 1;
            }
        }

        return value;
    }

    public CommonPopupLayout setAdjustConfigChanges(int value) {
        adjustConfigChanges = value;
        return this;
    }

    public int getAdjustConfigChanges() {
        return adjustConfigChanges;
    }


    // == Position engine == /

    private void computeLayout(final View anchor) {
        // The target and frames must be ready before sizing, since MATCH_PARENT takes the target
        // size and positioning reads both frames.
        computeAnchorRect(anchor);
        computeSize();
    }

    private void computeAnchorRect(final View anchor) {
        // The edges are moved inward by the padding on every side. For example, a left of 0
        // with a padding of 16 gives an available left of 16.
        anchor.getWindowVisibleDisplayFrame(windowFrame);
        availableFrame.left = windowFrame.left + screenPadding.left;
        availableFrame.top = windowFrame.top + screenPadding.top;
        availableFrame.right = windowFrame.right - screenPadding.right;
        availableFrame.bottom = windowFrame.bottom - screenPadding.bottom;

        switch (targetMode) {
            case 0:
                anchor.getLocationOnScreen(screenLocation);

                int x = screenLocation[0];
                int y = screenLocation[1];
                int w = anchor.getWidth();
                int h = anchor.getHeight();
                target.set(x, y, w + x, h + y);
                break;

            case 2:
                target.set(availableFrame);
                break;

            // Any other mode leaves target as it was after the previous call.
            default:
                break;
        }
    }

    /**
     * Computes current popup window size.
     */
    private void computeSize() {
        currentWidth = popupWidth;
        // MATCH_PARENT takes the target size: the anchor's size in mode 0, or the available frame
        // in mode 2. For example, a 600 wide target with maximalWidth 400 gives 400.
        if (currentWidth == LayoutParams.MATCH_PARENT) {
            currentWidth = target.width();
        }

        if (maximalWidth > 0) {
            // WRAP_CONTENT is negative, so Math.min leaves it unchanged and the maximum does not
            // cap it here.
            currentWidth = Math.min(currentWidth, maximalWidth);
        }

        currentHeight = popupHeight;
        if (currentHeight == LayoutParams.MATCH_PARENT) {
            currentHeight = target.height();
        }

        if (maximalHeight > 0) {
            currentHeight = Math.min(currentHeight, maximalHeight);
        }

        // Positioning needs the resolved size, so it runs after both dimensions are set.
        computePosition();
    }

    private void computePosition() {
        // Flags and directions are reset every pass, so values from an earlier show never carry
        // into this one.
        horizontalCentered = false;
        verticalCentered = false;
        horizontalFit = false;
        verticalFit = false;
        horizontalDirection = horizontalPreferredDirection;
        verticalDirection = verticalPreferredDirection;

        // Order matters. The anchor steps set directions, the edge steps read them to set gravity,
        // resolveMeasure reads gravity to compute space, and swapPlacements reads the measured
        // size.
        computeHorizontal();
        computeVertical();
        computeHorizontalEdge();
        computeVerticalEdge();
        resolveMeasure();
        swapPlacements();

        currentGravity = primaryPlacement.horizontalGravity | primaryPlacement.verticalGravity;
        currentX = primaryPlacement.anchorX - offsetX;
        currentY = primaryPlacement.anchorY - offsetY;

        if (primaryPlacement.horizontalGravity == Gravity.RIGHT) {
            // Right gravity counts x from the right edge of windowFrame; for example, anchorX 500
            // in a frame ending at 720 with no offset gives 220.
            currentX = windowFrame.right - currentX;
        }

        if (primaryPlacement.verticalGravity == Gravity.BOTTOM) {
            currentY = windowFrame.bottom - currentY;
        }

        if (horizontalCentered) {
            // Centering only occurs with left or top gravity, so subtracting half the size centers
            // the popup on the anchor point; anchorX 360 and width 200 give x 260.
            currentX -= lastWidth / 2;
        }

        if (verticalCentered) {
            currentY -= lastHeight / 2;
        }
    }

    private void computeHorizontal() {
        // In every handled case the secondary placement gets the opposite direction; in case 0 it
        // also gets the opposite target edge.
        switch (getHighBits(horizontalAlign)) {
            case 0:
                // anchored to the edge picked by the resolved direction
                horizontalFit = target.width() != 0;
                if (resolveHorizontalDirection() == 1) {
                    primaryPlacement.anchorX = target.left;
                    secondaryPlacement.anchorX = target.right;
                    primaryPlacement.horizontalDirection = 1;
                    secondaryPlacement.horizontalDirection = 2;
                } else {
                    primaryPlacement.anchorX = target.right;
                    secondaryPlacement.anchorX = target.left;
                    primaryPlacement.horizontalDirection = 2;
                    secondaryPlacement.horizontalDirection = 1;
                }
                break;
            case 16:
                // anchored to the left edge
                primaryPlacement.anchorX = target.left;
                secondaryPlacement.anchorX = target.left;
                primaryPlacement.horizontalDirection = 1;
                secondaryPlacement.horizontalDirection = 2;
                break;
            case 32:
                // anchored to the right edge
                primaryPlacement.anchorX = target.right;
                secondaryPlacement.anchorX = target.right;
                primaryPlacement.horizontalDirection = 2;
                secondaryPlacement.horizontalDirection = 1;
                break;
            case 48:
                // anchored to the horizontal center
                int anchorX = (target.left + target.right) / 2;
                primaryPlacement.anchorX = anchorX;
                secondaryPlacement.anchorX = anchorX;
                if (resolveHorizontalDirection() == 1) {
                    primaryPlacement.horizontalDirection = 1;
                    secondaryPlacement.horizontalDirection = 2;
                } else {
                    primaryPlacement.horizontalDirection = 2;
                    secondaryPlacement.horizontalDirection = 1;
                }
                break;
            default:
                break;
        }
    }

    private void computeVertical() {
        // Mirrors computeHorizontal with the top and bottom edges and resolveVerticalDirection.
        switch (getHighBits(verticalAlign)) {
            case 0:
                // anchored to the edge picked by the resolved direction
                verticalFit = target.height() != 0;
                if (resolveVerticalDirection() == 1) {
                    primaryPlacement.anchorY = target.top;
                    secondaryPlacement.anchorY = target.bottom;
                    primaryPlacement.verticalDirection = 1;
                    secondaryPlacement.verticalDirection = 2;
                } else {
                    primaryPlacement.anchorY = target.bottom;
                    secondaryPlacement.anchorY = target.top;
                    primaryPlacement.verticalDirection = 2;
                    secondaryPlacement.verticalDirection = 1;
                }
                break;
            case 16:
                // anchored to the top edge
                primaryPlacement.anchorY = target.top;
                secondaryPlacement.anchorY = target.top;
                primaryPlacement.verticalDirection = 1;
                secondaryPlacement.verticalDirection = 2;
                break;
            case 32:
                // anchored to the bottom edge
                primaryPlacement.anchorY = target.bottom;
                secondaryPlacement.anchorY = target.bottom;
                primaryPlacement.verticalDirection = 2;
                secondaryPlacement.verticalDirection = 1;
                break;
            case 48:
                // anchored to the vertical center
                int anchorY = (target.top + target.bottom) / 2;
                primaryPlacement.anchorY = anchorY;
                secondaryPlacement.anchorY = anchorY;
                if (resolveVerticalDirection() == 1) {
                    primaryPlacement.verticalDirection = 1;
                    secondaryPlacement.verticalDirection = 2;
                } else {
                    primaryPlacement.verticalDirection = 2;
                    secondaryPlacement.verticalDirection = 1;
                }
                break;
            default:
                break;
        }
    }

    private void computeHorizontalEdge() {
        // In case 0, direction 1 gives right gravity, so the popup's right edge sits on the anchor
        // and the popup extends left, while direction 2 gives left gravity. The fixed cases use
        // one gravity for both placements, so a swap then changes only the anchor point.
        switch (getLowBits(horizontalAlign)) {
            case 0:
                // gravity follows the direction
                horizontalFit = true;
                if (primaryPlacement.horizontalDirection == 1) {
                    primaryPlacement.horizontalGravity = Gravity.RIGHT;
                    secondaryPlacement.horizontalGravity = Gravity.LEFT;
                } else {
                    primaryPlacement.horizontalGravity = Gravity.LEFT;
                    secondaryPlacement.horizontalGravity = Gravity.RIGHT;
                }
                break;
            case 1:
                primaryPlacement.horizontalGravity = Gravity.LEFT;
                secondaryPlacement.horizontalGravity = Gravity.LEFT;
                break;
            case 2:
                primaryPlacement.horizontalGravity = Gravity.RIGHT;
                secondaryPlacement.horizontalGravity = Gravity.RIGHT;
                break;
            case 3:
                // centered on the anchor
                horizontalCentered = true;
                primaryPlacement.horizontalGravity = Gravity.LEFT;
                secondaryPlacement.horizontalGravity = Gravity.LEFT;
                break;
            default:
                break;
        }
    }

    private void computeVerticalEdge() {
        // Mirrors computeHorizontalEdge: direction 1 gives bottom gravity, so the popup ends at
        // the anchor and extends up.
        switch (getLowBits(verticalAlign)) {
            case 0:
                // gravity follows the direction
                verticalFit = true;
                if (primaryPlacement.verticalDirection == 1) {
                    primaryPlacement.verticalGravity = Gravity.BOTTOM;
                    secondaryPlacement.verticalGravity = Gravity.TOP;
                } else {
                    primaryPlacement.verticalGravity = Gravity.TOP;
                    secondaryPlacement.verticalGravity = Gravity.BOTTOM;
                }
                break;
            case 1:
                primaryPlacement.verticalGravity = Gravity.TOP;
                secondaryPlacement.verticalGravity = Gravity.TOP;
                break;
            case 2:
                primaryPlacement.verticalGravity = Gravity.BOTTOM;
                secondaryPlacement.verticalGravity = Gravity.BOTTOM;
                break;
            case 3:
                // centered on the anchor
                verticalCentered = true;
                primaryPlacement.verticalGravity = Gravity.TOP;
                secondaryPlacement.verticalGravity = Gravity.TOP;
                break;
            default:
                break;
        }
    }

    /**
     * Resolves measurement for a centered width and/or height.
     * {@link #horizontalCentered} and/or {@link #verticalCentered} must be defined before this call.
     * <p>
     * This call overrides {@link #lastWidth} and {@link #lastHeight}; a dimension equal to
     * {@link LayoutParams#WRAP_CONTENT WRAP_CONTENT} is replaced by the measured value.
     */
    private void resolveMeasure() {
        // A centered popup needs a real size for the half-size shift, so it is measured even
        // without a side switch.
        boolean measure = horizontalCentered || verticalCentered;

        lastWidth = currentWidth;
        lastHeight = currentHeight;

        // Space depends on gravity, so the edge steps must already have run. Left gravity measures
        // to the right edge of availableFrame and right gravity to its left edge.
        computeHorizontalSpace(primaryPlacement);
        computeVerticalSpace(primaryPlacement);
        int measureWidthSpace = primaryPlacement.horizontalSpace;
        int measureHeightSpace = primaryPlacement.verticalSpace;

        if (horizontalFit) {
            // Switching is considered only if the popup may need more than the primary space: with
            // no maximum, or with a maximum larger than that space. For example, primary space 300
            // and maximalWidth 250 rule the secondary side out.
            horizontalFit = maximalWidth <= 0 || maximalWidth > measureWidthSpace;
            if (horizontalFit) {
                computeHorizontalSpace(secondaryPlacement);
                // The secondary side is kept only if it is strictly roomier, and its space then
                // caps the measurement; primary 300 and secondary 500 measure against 500.
                if (measureWidthSpace < secondaryPlacement.horizontalSpace) {
                    horizontalFit = true;
                    measureWidthSpace = secondaryPlacement.horizontalSpace;
                    measure = true;
                } else {
                    horizontalFit = false;
                }
            }
        }

        if (verticalFit) {
            verticalFit = maximalHeight <= 0 || maximalHeight > measureHeightSpace;
            if (verticalFit) {
                computeVerticalSpace(secondaryPlacement);
                if (measureHeightSpace < secondaryPlacement.verticalSpace) {
                    verticalFit = true;
                    measureHeightSpace = secondaryPlacement.verticalSpace;
                    measure = true;
                } else {
                    verticalFit = false;
                }
            }
        }

        // Measurement runs only when a dimension is WRAP_CONTENT; fixed sizes already are
        // lastWidth and lastHeight.
        if (measure && (currentWidth == LayoutParams.WRAP_CONTENT || currentHeight == LayoutParams.WRAP_CONTENT)) {
            // a centered popup may use the space on both sides of the anchor
            measureWidthSpace = makeMeasureSpec(currentWidth, horizontalCentered ? (measureWidthSpace * 2) : measureWidthSpace);
            // For example, a centered height with 200 pixels of space is measured at most 400
            // high.
            measureHeightSpace = makeMeasureSpec(currentHeight, verticalCentered ? (measureHeightSpace * 2) : measureHeightSpace);

            measure(measureWidthSpace, measureHeightSpace);

            // Only WRAP_CONTENT dimensions take the measured value; a fixed dimension was passed
            // as EXACTLY and keeps its value.
            if (currentWidth == LayoutParams.WRAP_CONTENT) {
                lastWidth = getMeasuredWidth();
            }

            if (currentHeight == LayoutParams.WRAP_CONTENT) {
                lastHeight = getMeasuredHeight();
            }
        }
    }

    /**
     * Swaps primary and secondary placements when the primary one has not enough space for the popup.
     */
    private void swapPlacements() {
        if (horizontalFit) {
            // A swap needs switching to be allowed and the size to exceed the primary space. With
            // primary 300, secondary 500 and a measured width of 400 the sides swap; with 250 they
            // stay.
            if (primaryPlacement.horizontalSpace < lastWidth) {
                int tmp1, tmp2, tmp3, tmp4;
                tmp1 = primaryPlacement.anchorX;
                tmp2 = primaryPlacement.horizontalGravity;
                tmp3 = primaryPlacement.horizontalSpace;
                tmp4 = primaryPlacement.horizontalDirection;

                primaryPlacement.anchorX = secondaryPlacement.anchorX;
                primaryPlacement.horizontalGravity = secondaryPlacement.horizontalGravity;
                primaryPlacement.horizontalSpace = secondaryPlacement.horizontalSpace;
                primaryPlacement.horizontalDirection = secondaryPlacement.horizontalDirection;

                secondaryPlacement.anchorX = tmp1;
                secondaryPlacement.horizontalGravity = tmp2;
                secondaryPlacement.horizontalSpace = tmp3;
                secondaryPlacement.horizontalDirection = tmp4;
            }
        }

        if (verticalFit) {
            // The vertical check is independent, so one axis can switch sides while the other
            // stays.
            if (primaryPlacement.verticalSpace < lastHeight) {
                int tmp1, tmp2, tmp3, tmp4;
                tmp1 = primaryPlacement.anchorY;
                tmp2 = primaryPlacement.verticalGravity;
                tmp3 = primaryPlacement.verticalSpace;
                tmp4 = primaryPlacement.verticalDirection;

                primaryPlacement.anchorY = secondaryPlacement.anchorY;
                primaryPlacement.verticalGravity = secondaryPlacement.verticalGravity;
                primaryPlacement.verticalSpace = secondaryPlacement.verticalSpace;
                primaryPlacement.verticalDirection = secondaryPlacement.verticalDirection;

                secondaryPlacement.anchorY = tmp1;
                secondaryPlacement.verticalGravity = tmp2;
                secondaryPlacement.verticalSpace = tmp3;
                secondaryPlacement.verticalDirection = tmp4;
            }
        }
    }

    /**
     * Room from the anchor to the available edge the popup grows toward; left gravity with anchorX
     * 100 and an available right of 704 gives 604. The value is negative when the anchor lies
     * beyond that edge.
     */
    private void computeHorizontalSpace(Placement placement) {
        int space;
        if (placement.horizontalGravity == Gravity.LEFT) {
            space = availableFrame.right - placement.anchorX;
        } else {
            space = placement.anchorX - availableFrame.left;
        }

        placement.horizontalSpace = space;
    }

    /**
     * Top gravity measures down to availableFrame.bottom; otherwise it measures up to
     * availableFrame.top.
     */
    private void computeVerticalSpace(Placement placement) {
        int space;
        if (placement.verticalGravity == Gravity.TOP) {
            space = availableFrame.bottom - placement.anchorY;
        } else {
            space = placement.anchorY - availableFrame.top;
        }

        placement.verticalSpace = space;
    }

    /**
     * Resolves 0 once per pass and stores the result, so later calls in the same pass agree. The
     * side with strictly more room beyond the target wins and ties go to 2; with 100 pixels left
     * of the target and 400 right of it, the result is 2.
     */
    private int resolveHorizontalDirection() {
        int direction = horizontalDirection;
        if (direction == 0) {
            horizontalDirection = direction = target.left - availableFrame.left > availableFrame.right - target.right ? 1 : 2;
        }

        return direction;
    }

    /**
     * Same rule as the horizontal case, comparing the room above and below the target; ties go to
     * 2, below.
     */
    private int resolveVerticalDirection() {
        int direction = verticalDirection;
        if (direction == 0) {
            verticalDirection = direction = target.top - availableFrame.top > availableFrame.bottom - target.bottom ? 1 : 2;
        }

        return direction;
    }

    /**
     * WRAP_CONTENT becomes AT_MOST the given space, and any other value becomes EXACTLY itself;
     * MATCH_PARENT never arrives, since computeSize already replaced it.
     */
    private int makeMeasureSpec(int value, int defaultValue) {
        int mode = MeasureSpec.EXACTLY;
        if (value == LayoutParams.WRAP_CONTENT) {
            value = defaultValue;
            mode = MeasureSpec.AT_MOST;
        }

        return MeasureSpec.makeMeasureSpec(value, mode);
    }


    // == Helper methods == /

    public static int getLowBits(int adjust) {
        // Edge bits, 0 to 3.
        return adjust & 3;
    }

    public static int getHighBits(int adjust) {
        // Anchor bits: 0, 16, 32 or 48.
        return adjust & 0x30;
    }


    // == Listeners == /

    public static interface ConfigurationListener {

        /**
         * configurationUpdated is true when called from onConfigurationChanged and false when
         * showAt finds the orientation changed.
         */
        void onConfigurationUpdated(Configuration config, boolean configurationUpdated);

    }

    public static interface DismissListener {

        /**
         * Called only for dismissals not caused by showAt's reshow, after the anchor is cleared.
         */
        void onDismissed(CommonPopupLayout oldPopup);

    }

    public static interface PositionListener {

        /**
         * x and y are in the gravity-relative form later passed to showAtLocation.
         */
        void onPositionChanged(int x, int y, int gravity);
    }

    /**
     * One candidate side per axis, filled by the compute steps in order and exchanged axis by axis
     * in swapPlacements.
     */
    private static class Placement {

        int anchorX;

        int horizontalGravity;

        int horizontalSpace;

        int horizontalDirection;

        int anchorY;

        int verticalGravity;

        int verticalSpace;

        int verticalDirection;

    }

}
