/*
 * Gives callers one API over view system UI visibility flags, backed by an implementation chosen
 * by platform level when the class loads. From API 16 it calls the View methods and skips null
 * views; below that every call does nothing and flags read as 0. It also builds the flag sets
 * FullscreenController applies and tests whether the bars are showing.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@SuppressWarnings("deprecation")
public class SystemUiCompat {

    static SystemUiImpl impl;

    /**
     * Built by static field initializers that need no impl: VISIBLE_FLAGS is 0, LOW_PROFILE_FLAGS
     * is only SYSTEM_UI_FLAG_IMMERSIVE, FULLSCREEN_FLAGS holds the two layout flags, and
     * FULLSCREEN_LOW_PROFILE_FLAGS adds IMMERSIVE, FULLSCREEN and HIDE_NAVIGATION to them.
     */
    public static final int VISIBLE_FLAGS = buildFlags(false);
    public static final int LOW_PROFILE_FLAGS = buildLowProfileFlags(false);
    public static final int FULLSCREEN_FLAGS = buildFlags(true);
    public static final int FULLSCREEN_LOW_PROFILE_FLAGS = buildLowProfileFlags(true);

    static {
        if (Build.VERSION.SDK_INT >= 16) {
            impl = new Api16SystemUiImpl();
        } else {
            impl = new BaseSystemUiImpl();
        }
    }

    public static boolean isSupported() {
        return impl.isSupported();
    }

    public static int getSystemUiFlags(View view) {
        return impl.getSystemUiFlags(view);
    }

    public static void setSystemUiFlags(View view, int flags) {
        impl.setSystemUiFlags(view, flags);
    }

    public static void setVisibilityListener(View view, OnSystemUiVisibilityChangeListener listener) {
        impl.setVisibilityListener(view, listener);
    }

    public static void setFitsWindows(View view, boolean flag) {
        impl.setFitsWindows(view, flag);
    }

    /**
     * True only when none of FULLSCREEN, HIDE_NAVIGATION or LOW_PROFILE is set, so below API 16,
     * where flags read as 0, the bars always count as visible.
     */
    public static boolean isNavigationVisible(int visibility) {
        return (visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE)) == 0;
    }

    /**** Utilities ****/

    public static int buildFlags(boolean fullscreen) {
        return buildFlagsWithOptions(fullscreen, fullscreen);
    }

    public static int buildFlagsWithOptions(boolean fullscreen, boolean hideNavigation) {
        // Layout flags only: content is laid out behind the bars, but the bars stay shown.
        int flags = fullscreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flags;
    }


    public static int buildLowProfileFlags(boolean fullscreen) {
        return buildLowProfileFlagsWithOptions(fullscreen, fullscreen);
    }

    public static int buildLowProfileFlagsWithOptions(boolean fullscreen, boolean hideNavigation) {
        // IMMERSIVE is always set; the hiding flags are added only for the requested bars.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (fullscreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flags;
    }

    /**** Inner classes ****/

    static interface SystemUiImpl {
        public boolean isSupported();

        public int getSystemUiFlags(View view);

        public void setSystemUiFlags(View view, int flags);

        public void setVisibilityListener(View view, OnSystemUiVisibilityChangeListener listener);

        public void setFitsWindows(View view, boolean flag);
    }

    /**
     * Fallback for platforms without system UI visibility flags: isSupported is false, flags read
     * as 0 and setters are ignored.
     */
    static class BaseSystemUiImpl implements SystemUiImpl {

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public int getSystemUiFlags(View view) {
            return 0;
        }

        @Override
        public void setSystemUiFlags(View view, int flags) {
        }

        @Override
        public void setVisibilityListener(View view, OnSystemUiVisibilityChangeListener listener) {
        }

        @Override
        public void setFitsWindows(View view, boolean flag) {
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class Api16SystemUiImpl implements SystemUiImpl {

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public int getSystemUiFlags(View view) {
            return view != null ? view.getSystemUiVisibility() : 0;
        }

        @Override
        public void setSystemUiFlags(View view, int flags) {
            if (view != null) {
                view.setSystemUiVisibility(flags);
            }
        }

        @Override
        public void setVisibilityListener(View view, final OnSystemUiVisibilityChangeListener listener) {
            if (view != null) {
                view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A null listener still installs a View listener, which then ignores each
                        // change.
                        if (listener != null) {
                            listener.onVisibilityChange(visibility);
                        }
                    }
                });
            }
        }

        @Override
        public void setFitsWindows(View view, boolean flag) {
            if (view != null) {
                view.setFitsSystemWindows(flag);
            }
        }
    }

    public static interface OnSystemUiVisibilityChangeListener {
        public void onVisibilityChange(int visibility);
    }

}
