/*
 * Sets and reads a view's layer type through an implementation chosen by platform level when the
 * class loads; from API 11 on, calls go to the View methods.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

public class ViewLayerCompat {

    static LayerImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 17) {
            impl = new Api17LayerImpl();
        } else if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11LayerImpl();
        } else {
            impl = new BaseLayerImpl();
        }
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        impl.setLayerType(view, layerType, paint);
    }

    public static int getLayerType(View view) {
        return impl.getLayerType(view);
    }

    static interface LayerImpl {
        public void setLayerType(View view, int layerType, Paint paint);

        public int getLayerType(View view);
    }

    /**
     * Below API 11, setLayerType is ignored and every view reports LAYER_TYPE_NONE.
     */
    static class BaseLayerImpl implements LayerImpl {

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
        }

        @Override
        public int getLayerType(View view) {
            return View.LAYER_TYPE_NONE;
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class Api11LayerImpl implements LayerImpl {

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            view.setLayerType(layerType, paint);
        }

        @Override
        public int getLayerType(View view) {
            return view.getLayerType();
        }

    }

    /**
     * Inherits the API 11 behaviour unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class Api17LayerImpl extends Api11LayerImpl {

    }

}
