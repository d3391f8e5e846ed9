/*
 * Makes a target view fill its window and later puts the view tree back as it was. enterFullscreen
 * walks from the target up to the anchor (or the root view), forcing each level to MATCH_PARENT
 * with no margins, zeroing ancestor padding and hiding every sibling, while a Snapshot records
 * each change; exitFullscreen replays the Snapshot and discards it. Window state takes the same
 * route: either the window FLAG_FULLSCREEN or system UI flags, plus an optional requested
 * orientation. In auto mode the controller also watches system UI visibility, re-hides the bars
 * after a minimum display time and reports changes to protected hooks for subclasses.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.garlavo.media.control.compat.SystemUiCompat;

import java.util.LinkedList;

public class FullscreenController {

    /**
     * True only while auto mode is on and the target is fullscreen; read through isVisible and
     * changed only in updateVisibility.
     */
    private boolean fullscreen;
    /**
     * Last navigation visibility seen by onSystemUiChanged, so that only changes are acted on.
     */
    private boolean systemUiVisible;
    /**
     * Animation-clock time at which the bars were last seen to appear.
     */
    private long lastShowTime;
    /**
     * Orientation requested while fullscreen; SCREEN_ORIENTATION_UNSPECIFIED leaves the activity's
     * orientation alone.
     */
    private int orientation;
    private boolean autoFullscreen;
    private final View target;
    private final View anchor;
    /**
     * Created lazily the first time a delayed re-hide is scheduled.
     */
    private Handler handler;
    /**
     * Non-null exactly while fullscreen, since isFullscreen is defined by it.
     */
    private Snapshot snapshot;

    public FullscreenController(View target) {
        this(target, null);
    }

    public FullscreenController(View target, View anchor) {
        if (target == null) {
            throw new NullPointerException("Target cannot be null.");
        }

        this.target = target;
        this.anchor = anchor;
        this.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        // Listener calls arrive with fromFlags true, the only path that schedules re-hides and
        // calls onUiShown or onUiHidden; on platforms without system UI flags, installing the
        // listener has no effect.
        SystemUiCompat.setVisibilityListener(target, new SystemUiCompat.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                onSystemUiChanged(visibility, true);
            }
        });
    }

    /**
     * Reports the current navigation state straight to onUiShown or onUiHidden without touching
     * systemUiVisible or the handler.
     */
    public void refresh(boolean force) {
        int flags = SystemUiCompat.getSystemUiFlags(target);
        if (SystemUiCompat.isNavigationVisible(flags)) {
            onUiShown();
        } else {
            onUiHidden();
        }
    }

    public void setFullscreen(boolean fullscreen) {
        // A call asking for the current state does nothing, so the hooks fire once per change;
        // updateVisibility runs after the tree and window changes.
        if (fullscreen != isFullscreen()) {
            if (fullscreen) {
                enterFullscreen();
            } else {
                exitFullscreen();
            }
            updateVisibility(autoFullscreen, fullscreen);
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setAutoFullscreen(boolean isAuto) {
        // Auto mode is forced off where system UI flags are unsupported. Turning it on also syncs
        // systemUiVisible with the current flags, and fromFlags false keeps that sync from
        // scheduling a re-hide or calling the UI hooks.
        isAuto = isAuto && SystemUiCompat.isSupported();
        autoFullscreen = isAuto;
        updateVisibility(isAuto, isFullscreen());
        if (isAuto) {
            onSystemUiChanged(SystemUiCompat.getSystemUiFlags(target), false);
        }
    }

    public void applyVisibility(boolean show) {
        // Acts only in auto fullscreen. FULLSCREEN_FLAGS keep content laid out behind the bars but
        // show them; the low-profile set also hides the status and navigation bars.
        if (isVisible()) {
            if (show) {
                applySystemUiFlags(SystemUiCompat.FULLSCREEN_FLAGS);
            } else {
                applySystemUiFlags(SystemUiCompat.FULLSCREEN_LOW_PROFILE_FLAGS);
            }
        }
    }

    public boolean isFullscreen() {
        return snapshot != null;
    }

    public boolean isVisible() {
        return fullscreen;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }

    protected void onUiShown() {
    }

    protected void onUiHidden() {
    }

    /**** Methods for making target fullscreen ****/

    private void enterFullscreen() {
        // The Snapshot must exist before applySystemFlags, which stores the saved UI flags and
        // orientation in it.
        if (!isFullscreen()) {
            if (snapshot != null) {
                snapshot.clear();
            } else {
                snapshot = new Snapshot();
            }
            applySystemFlags(true);
            // Without an anchor, the walk goes up to the window's root view.
            hideSiblings(target, anchor != null ? anchor : target.getRootView(), false);
        }
    }

    /**
     * Recursive step: saves and resets the layout of target, hides its siblings, then repeats with
     * the parent until the parent is root. reset is false only for the original target, so its own
     * padding is kept while each ancestor's padding is zeroed.
     */
    private void hideSiblings(View target, View root, boolean reset) {
        if (target == null) {
            return;
        }

        Snapshot s = snapshot;

        LayoutParams params = target.getLayoutParams();
        if (params != null) {
            ViewState state = null;
            // The helpers share one ViewState, created only when some value differs from its
            // fullscreen value, so views that are not changed leave no record.
            state = saveLayoutParams(target, params, state);
            state = saveMargins(target, params, state);
            if (reset) {
                state = savePadding(target, state);
            }
            if (state != null) {
                if (s.viewStates == null) {
                    s.viewStates = new LinkedList<ViewState>();
                }
                s.viewStates.add(state);
            }
        }

        ViewParent currentParent = target.getParent();
        // Stops after the level inside root, or at a non-ViewGroup parent. Siblings of the root
        // itself are never hidden.
        if (!(currentParent instanceof ViewGroup)) {
            target.requestLayout();
            return;
        }

        ViewGroup parent = (ViewGroup) currentParent;
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = parent.getChildAt(index);
            // Every child at each level that implements OnVisibilityListener, the target included,
            // is recorded and told true at once.
            if (child instanceof OnVisibilityListener) {
                trackListener(s, (OnVisibilityListener) child);
            }

            if (child != target) {
                // VISIBLE and INVISIBLE siblings both become GONE but go into separate lists, so
                // each gets its own state back; siblings already GONE are not recorded and stay
                // GONE.
                switch (child.getVisibility()) {
                    case View.VISIBLE:
                        child.setVisibility(View.GONE);
                        if (s.hiddenViews == null) {
                            s.hiddenViews = new LinkedList<View>();
                        }
                        s.hiddenViews.add(child);
                        break;
                    case View.INVISIBLE:
                        child.setVisibility(View.GONE);
                        if (s.invisibleViews == null) {
                            s.invisibleViews = new LinkedList<View>();
                        }
                        s.invisibleViews.add(child);
                        break;
                }
            }
        }
        if (parent == root) {
            target.requestLayout();
            return;
        }
        hideSiblings(parent, root, true);
    }

    private void exitFullscreen() {
        if (isFullscreen()) {
            Snapshot s = snapshot;
            if (s != null) {
                // System flags are restored first, because they read savedUiFlags and
                // savedOrientation before the Snapshot is cleared.
                applySystemFlags(false);
                if (s.viewStates != null) {
                    for (ViewState state : s.viewStates) {
                        // Padding is restored for every state except target's, whose padding is
                        // never saved; unsaved fields are 0.
                        if (state.view != target) {
                            state.view.setPadding(state.paddingLeft
                                    , state.paddingTop
                                    , state.paddingRight
                                    , state.paddingBottom);
                        }
                        LayoutParams params = state.view.getLayoutParams();
                        if (params != null) {
                            // Each recorded view gets its width, height and margins back; a
                            // ViewState made only for margins or padding holds MATCH_PARENT for
                            // size, which is the value the view already had.
                            params.width = state.originalWidth;
                            params.height = state.originalHeight;
                            if (params instanceof MarginLayoutParams) {
                                MarginLayoutParams margin = (MarginLayoutParams) params;
                                margin.topMargin = state.topMargin;
                                margin.leftMargin = state.leftMargin;
                                margin.rightMargin = state.rightMargin;
                                margin.bottomMargin = state.bottomMargin;
                            }
                        }
                    }
                }
                if (s.hiddenViews != null) {
                    for (View view : s.hiddenViews) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                if (s.invisibleViews != null) {
                    for (View view : s.invisibleViews) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                // Listeners hear false, then the lists are dropped and snapshot becomes null,
                // which makes isFullscreen false again.
                restoreListeners(s);
                s.clear();
                snapshot = null;
            }
        }
    }

    private void applySystemFlags(boolean full) {
        Activity activity = getActivity(target);

        if (full) {
            // Auto mode saves the current system UI flags and hides the bars; otherwise the window
            // gets FLAG_FULLSCREEN. Whether savedUiFlags is null records which path ran, so exit
            // undoes the same path even if auto mode changed in between.
            if (autoFullscreen) {
                snapshot.savedUiFlags = SystemUiCompat.getSystemUiFlags(target);
                applySystemUiFlags(SystemUiCompat.FULLSCREEN_LOW_PROFILE_FLAGS);
            } else if (activity != null) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (activity != null) {
                int orientation = this.orientation;
                // The previous requested orientation is saved whenever a target orientation is
                // set, even an equal one, so exit can restore it.
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    int requestedOrientation = activity.getRequestedOrientation();
                    snapshot.savedOrientation = requestedOrientation;
                    if (requestedOrientation != orientation) {
                        activity.setRequestedOrientation(orientation);
                    }
                }
            }
        } else {
            // A null savedUiFlags means the window-flag path was used on entry; setFlags(0,
            // FLAG_FULLSCREEN) clears only that bit.
            Integer uiFlags = snapshot.savedUiFlags;
            if (uiFlags != null) {
                applySystemUiFlags(uiFlags);
            } else if (activity != null) {
                activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (activity != null) {
                Integer savedOrientation = snapshot.savedOrientation;
                if (savedOrientation != null) {
                    // The saved Integer is unboxed for the comparison, and the orientation is
                    // reset only if it differs.
                    if (savedOrientation != activity.getRequestedOrientation()) {
                        activity.setRequestedOrientation(savedOrientation);
                    }
                }
            }
        }
    }

    private void trackListener(Snapshot snapshot, OnVisibilityListener listener) {
        if (snapshot.listeners == null) {
            snapshot.listeners = new LinkedList<OnVisibilityListener>();
        }
        snapshot.listeners.add(listener);
        listener.onVisibilityChanged(true);
    }

    private void restoreListeners(Snapshot snapshot) {
        if (snapshot.listeners != null) {
            for (OnVisibilityListener listener : snapshot.listeners) {
                listener.onVisibilityChanged(false);
            }
            snapshot.listeners.clear();
        }
    }

    /**** Methods for controlling visibility ****/

    private void updateVisibility(boolean autoFullscreen, boolean fullscreen) {
        // Visible means auto mode and fullscreen together; onShown or onHidden fires only when
        // this value flips.
        boolean visible = autoFullscreen && fullscreen;
        if (this.fullscreen != visible) {
            this.fullscreen = visible;
            if (visible) {
                onShown();
            } else {
                onHidden();
            }
        }
    }

    private void applySystemUiFlags(int flags) {
        Handler handler = this.handler;
        if (handler != null) {
            // Cancels a pending delayed re-hide so it cannot override the flags set now.
            handler.removeMessages(MSG_HIDE_NAVIGATION_DELAYED);
        }
        SystemUiCompat.setSystemUiFlags(target, flags);
    }

    private void onSystemUiChanged(int visibility, boolean fromFlags) {
        boolean visible = SystemUiCompat.isNavigationVisible(visibility);
        // Repeated reports of the same navigation state are ignored.
        if (systemUiVisible != visible) {
            this.systemUiVisible = visible;

            if (visible) {
                lastShowTime = AnimationUtils.currentAnimationTimeMillis();
            }

            Handler handler = this.handler;
            if (handler != null) {
                handler.removeMessages(MSG_HIDE_NAVIGATION_DELAYED);
            }
            // The re-hide and the hooks run only for listener reports while in auto fullscreen.
            if (fromFlags && isVisible()) {
                if (!visible) {
                    // If the bars went away less than MIN_DISPLAY_DURATION after appearing, the
                    // low-profile flags are applied again once the rest of that time has passed.
                    // Example: shown at 5000 ms and hidden at 5300 ms gives a delay of 300, so the
                    // message fires after 700 ms.
                    long delay = AnimationUtils.currentAnimationTimeMillis() - lastShowTime;
                    if (delay < MIN_DISPLAY_DURATION) {
                        if (handler == null) {
                            // The handler is bound to the looper of the thread that first needs
                            // it, the one delivering the visibility change.
                            handler = new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    boolean handled = false;
                                    if (msg.what == MSG_HIDE_NAVIGATION_DELAYED) {
                                        handled = true;
                                        applySystemUiFlags(SystemUiCompat.FULLSCREEN_LOW_PROFILE_FLAGS);
                                    }
                                    return handled;
                                }
                            });
                            this.handler = handler;
                        }
                        handler.sendEmptyMessageDelayed(MSG_HIDE_NAVIGATION_DELAYED,
                                Math.max(MIN_DISPLAY_DURATION - delay, 0));
                    }
                }

                if (visible) {
                    onUiShown();
                } else {
                    onUiHidden();
                }
            }
        }
    }

    /**** Utilities ****/

    private static Activity getActivity(View view) {
        // Only a context that is itself an Activity counts; otherwise null is returned, and window
        // flags and orientation are skipped.
        Activity activity = null;
        Context context = view != null ? view.getContext() : null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        return activity;
    }

    private static ViewState saveLayoutParams(View view, LayoutParams params, ViewState state) {
        // Records both dimensions if either is not MATCH_PARENT, then forces both to MATCH_PARENT.
        if (params.width != LayoutParams.MATCH_PARENT
                || params.height != LayoutParams.MATCH_PARENT) {
            if (state == null) {
                state = new ViewState(view);
            }
            state.originalWidth = params.width;
            state.originalHeight = params.height;
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }
        return state;
    }

    private static ViewState saveMargins(View view, LayoutParams params, ViewState state) {
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams margin = (MarginLayoutParams) params;
            // Margins are saved and zeroed only when at least one is nonzero.
            if (margin.topMargin != 0
                    || margin.leftMargin != 0
                    || margin.rightMargin != 0
                    || margin.bottomMargin != 0) {
                if (state == null) {
                    state = new ViewState(view);
                }
                state.topMargin = margin.topMargin;
                state.leftMargin = margin.leftMargin;
                state.rightMargin = margin.rightMargin;
                state.bottomMargin = margin.bottomMargin;
                margin.topMargin = 0;
                margin.leftMargin = 0;
                margin.rightMargin = 0;
                margin.bottomMargin = 0;
            }
        }
        return state;
    }

    private static ViewState savePadding(View view, ViewState state) {
        int paddingTop = view.getPaddingTop();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        // Padding is saved and zeroed only when at least one side is nonzero.
        if (paddingTop != 0
                || paddingLeft != 0
                || paddingRight != 0
                || paddingBottom != 0) {
            if (state == null) {
                state = new ViewState(view);
            }
            state.paddingTop = paddingTop;
            state.paddingLeft = paddingLeft;
            state.paddingRight = paddingRight;
            state.paddingBottom = paddingBottom;
            view.setPadding(0, 0, 0, 0);
        }
        return state;
    }

    private final static int MSG_HIDE_NAVIGATION_DELAYED = 1;
    /**
     * Minimum time, in milliseconds, that the bars stay up before an early hide is reapplied.
     */
    private final static long MIN_DISPLAY_DURATION = 1 * 1000;

    public interface OnVisibilityListener {
        public void onVisibilityChanged(boolean visible);
    }

    /**
     * Everything needed to undo one fullscreen entry; each list is created on first use and stays
     * null if nothing of that kind changed.
     */
    private static final class Snapshot {
        /**
         * Non-null only when auto mode set system UI flags on entry.
         */
        private Integer savedUiFlags;
        private Integer savedOrientation;
        private LinkedList<View> hiddenViews;
        private LinkedList<View> invisibleViews;
        private LinkedList<ViewState> viewStates;
        private LinkedList<OnVisibilityListener> listeners;

        private void clear() {
            savedOrientation = null;
            viewStates = null;
            hiddenViews = null;
            invisibleViews = null;
            listeners = null;
        }
    }

    /**
     * Saved layout of one view; sizes default to MATCH_PARENT and margins and padding to 0, the
     * values used while fullscreen.
     */
    private static class ViewState {
        public final View view;
        public int originalWidth;
        public int originalHeight;
        public int topMargin;
        public int leftMargin;
        public int rightMargin;
        public int bottomMargin;
        public int paddingTop;
        public int paddingLeft;
        public int paddingRight;
        public int paddingBottom;

        public ViewState(View view) {
            this.view = view;
            this.originalWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            this.originalHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
