/*
 * Eagerly created singleton that passes each image request straight to the ImageFetcher singleton,
 * with no caching or logic of its own.
 */
package com.garlavo.common.image.loader;

import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;

/**
 * Loads images through the default {@link ImageFetcher}.
 */
public final class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void load(ImageRequest request) {
        ImageFetcher.getInstance().load(request);
    }
}
