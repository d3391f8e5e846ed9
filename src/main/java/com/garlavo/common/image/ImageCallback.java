package com.garlavo.common.image;

import android.graphics.Bitmap;

/**
 * Callback while loading images.
 */
public interface ImageCallback {

    /**
     * Called when image is loading.
     *
     * @param request current request
     */
    void onLoading(ImageRequest request);

    /**
     * Called while loading image.
     *
     * @param request  Current request.
     * @param progress The progress value.
     */
    void onProgress(ImageRequest request, int progress);

    /**
     * Attached image to view.
     *
     * @param request current request
     * @param bitmap  loaded bitmap
     */
    void onLoaded(ImageRequest request, Bitmap bitmap);

    /**
     * Called when loading finished with a failure.
     *
     * @param request The request.
     */
    void onFailed(ImageRequest request);

    /**
     * Called when loading finished with a success.
     *
     * @param request The request.
     * @param bitmap  The loaded bitmap.
     */
    void onComplete(ImageRequest request, Bitmap bitmap);
}
