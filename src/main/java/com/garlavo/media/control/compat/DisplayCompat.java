/*
 * Reads a display's size in pixels through an implementation chosen by platform level once, when
 * the class loads: API 13 and up uses getSize, and older platforms use getWidth and getHeight.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class DisplayCompat {

    static DisplayImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 13) {
            impl = new Api13DisplayImpl();
        } else {
            impl = new BaseDisplayImpl();
        }
    }

    public static Point readSize(Display display, Point size) {
        impl.readSize(display, size);
        // Fills and returns the caller's Point, so one instance can be reused.
        return size;
    }

    static interface DisplayImpl {
        public void readSize(Display display, Point size);
    }

    static class BaseDisplayImpl implements DisplayImpl {
        @SuppressWarnings("deprecation")
        @Override
        public void readSize(Display display, Point size) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    static class Api13DisplayImpl implements DisplayImpl {
        @Override
        public void readSize(Display display, Point size) {
            display.getSize(size);
        }
    }

}
