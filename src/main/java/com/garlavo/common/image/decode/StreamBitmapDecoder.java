/*
 * Decodes an image request's input stream into a Bitmap with BitmapFactory, ignoring the request
 * itself, and hands out one shared instance created on first use.
 */
package com.garlavo.common.image.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlavo.common.image.ImageDecoder;
import com.garlavo.common.image.ImageRequest;

import java.io.InputStream;

public class StreamBitmapDecoder implements ImageDecoder {

    private static StreamBitmapDecoder instance;

    public static StreamBitmapDecoder getInstance() {
        if(instance == null) {
            instance = new StreamBitmapDecoder();
        }
        return instance;
    }

    @Override
    public Bitmap decode(ImageRequest request, InputStream stream) {
        // BitmapFactory returns null when the stream cannot be decoded.
        return BitmapFactory.decodeStream(stream);
    }
}
