/*
 * Wraps setting a SurfaceHolder's type so callers can branch on one check; the implementation is
 * picked by platform level when the class loads.
 */
package com.garlavo.media.control.compat;

import android.os.Build;
import android.view.SurfaceHolder;

public class SurfaceHolderCompat {

    static SurfaceImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 18) {
            impl = new Api18SurfaceImpl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11SurfaceImpl();
        } else {
            impl = new BaseSurfaceImpl();
        }
    }

    /**
     * True only below API 11, where setSurfaceType passes the type to setType; from API 11 on, the
     * call does nothing.
     */
    public static boolean isTypeSettable() {
        return impl.isTypeSettable();
    }

    public static void setSurfaceType(SurfaceHolder holder, int type) {
        impl.setSurfaceType(holder, type);
    }

    static interface SurfaceImpl {
        public boolean isTypeSettable();

        public void setSurfaceType(SurfaceHolder holder, int type);
    }

    static class BaseSurfaceImpl implements SurfaceImpl {

        @Override
        public boolean isTypeSettable() {
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setSurfaceType(SurfaceHolder holder, int type) {
            holder.setType(type);
        }

    }

    static class Api11SurfaceImpl extends BaseSurfaceImpl {

        @Override
        public boolean isTypeSettable() {
            return false;
        }

        @Override
        public void setSurfaceType(SurfaceHolder holder, int type) {
        }

    }

    /**
     * Adds nothing to the API 11 behaviour.
     */
    static class Api18SurfaceImpl extends Api11SurfaceImpl {

    }

}
