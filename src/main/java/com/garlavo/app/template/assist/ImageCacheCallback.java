/*
 * An ImageCallback that shows a placeholder while an image loads, then shows the finished bitmap
 * and writes it as a JPEG into the app's cache directory. Each load start also seeds a default
 * image file from a bundled drawable if it is missing, and deletes the previously saved result.
 * The saved result therefore exists only between a completion and the next load start.
 */
package com.garlavo.app.template.assist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garlavo.app.template.R;
import com.garlavo.common.image.ImageCallback;
import com.garlavo.common.image.ImageRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCacheCallback implements ImageCallback {

    private Context context;

    public ImageCacheCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onLoading(ImageRequest info) {
        if (info.targetView instanceof ImageView)
            ((ImageView) info.targetView).setImageResource(R.drawable.app_placeholder_highlights);
        // Written only once, since later loads find the file and skip decoding.
        File file = getCacheFile("default.jpg");
        if (!file.exists()) {
            Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_splash_foreground);
            saveBitmap("default.jpg", defaultImage);
        }

        file = getCacheFile("Northwind Play.jpg");
        if (file.exists()) {
            // Removing the previous result means a load that never completes leaves no stale copy
            // behind.
            file.delete();
        }
    }

    @Override
    public void onProgress(ImageRequest info, int progress) {

    }

    @Override
    public void onFailed(ImageRequest info) {

    }

    @Override
    public void onLoaded(ImageRequest info, Bitmap bitmap) {

    }

    @Override
    public void onComplete(ImageRequest info, Bitmap bitmap) {
        // The view is updated and the file saved only here, because onLoaded does nothing.
        if (info.targetView instanceof ImageView)
            ((ImageView) info.targetView).setImageBitmap(bitmap);
        saveBitmap("Northwind Play.jpg", bitmap);
    }

    /**
     * Compresses at JPEG quality 90 and overwrites any existing file. Returns true on success; on
     * an I/O failure it prints the stack trace and returns false.
     */
    public boolean saveBitmap(String picName, Bitmap bmp) {
        File file = getCacheFile(picName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the external cache directory, which is null when external storage is unavailable;
     * that case, or any exception, falls back to the internal cache. Returns null only if neither
     * directory is available.
     */
    public File getCacheFile(String picName) {
        File cacheDir = null;
        try {
            cacheDir = context.getExternalCacheDir();
        } catch (Exception e) {
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        File file = null;
        if (cacheDir != null) {
            file = new File(cacheDir, picName);
        }

        return file;
    }

}
