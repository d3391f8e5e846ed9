/*
 * Drives the views of an ImageRequest through a load. onLoading enters the loading state and shows
 * the stub resource, onProgress leaves it and shows the error resource when one is set or the stub
 * otherwise, and onLoaded shows the bitmap. onComplete shows the bitmap only for a cancelled
 * request, and onFailed changes nothing.
 */
package com.garlavo.app.core.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garlavo.common.image.ImageCallback;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.engine.ui.util.ViewUtils;

public class ImageLoadHandler implements ImageCallback {
    @Override
    public void onLoading(ImageRequest req) {
        toggleLoading(req, true);
        showResource(req, req.stubRes);
    }

    @Override
    public void onProgress(ImageRequest req, int progress) {
        toggleLoading(req, false);
        if (req.errorRes > 0) {
            showResource(req, req.errorRes);
        } else {
            showResource(req, req.stubRes);
        }
    }

    @Override
    public void onFailed(ImageRequest req) {
    }

    @Override
    public void onLoaded(ImageRequest req, Bitmap bitmap) {
        showBitmap(req, bitmap);
    }

    @Override
    public void onComplete(ImageRequest req, Bitmap bitmap) {
        if (req.isCancelled()) {
            showBitmap(req, bitmap);
        }
    }

    private void showBitmap(ImageRequest req, Bitmap bitmap) {
        toggleLoading(req, false);
        setBitmap(req, bitmap);
    }

    /**
     * Both states call ViewUtils.crossFade with targetView and secondaryView in opposite order and
     * a different last flag.
     */
    private void toggleLoading(ImageRequest req, boolean loading) {
        if (loading) {
            ViewUtils.crossFade(req.secondaryView, req.targetView, false);
        } else {
            ViewUtils.crossFade(req.targetView, req.secondaryView, true);
        }
    }

    /**
     * A res of 0 or less clears the image or background instead of loading a resource. Views other
     * than ImageView get the resource as their background, and a null targetView is left alone.
     */
    private void showResource(ImageRequest req, int res) {
        if (req.targetView != null) {
            if (req.targetView instanceof ImageView) {
                ImageView image = (ImageView) req.targetView;
                if (res > 0) {
                    image.setImageResource(res);
                } else {
                    image.setImageDrawable(null);
                }
            } else {
                if (res > 0) {
                    req.targetView.setBackgroundResource(res);
                } else {
                    req.targetView.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * Targets that are not an ImageView get the bitmap wrapped in a BitmapDrawable as their
     * background.
     */
    private void setBitmap(ImageRequest req, Bitmap bitmap) {
        if (req.targetView != null) {
            if (req.targetView instanceof ImageView) {
                ((ImageView) req.targetView).setImageBitmap(bitmap);
            } else {
                req.targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }
}
