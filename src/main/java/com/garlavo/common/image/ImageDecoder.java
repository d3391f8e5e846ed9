package com.garlavo.common.image;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Image decoder
 */
public interface ImageDecoder {

    /**
     * Decode bitmap from input stream.
     *
     * @param request current request
     * @param is      the data input stream.
     * @return decoded bitmap.
     */
    Bitmap decode(ImageRequest request, InputStream is);

}
