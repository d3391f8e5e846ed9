/*
 * Stand-in for the Cast Companion Library (not served): FetchBitmapTask, loads an image from a URL in
 * the background; subclasses get the Bitmap (or null) in onPostExecute.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Bitmap> {

    public FetchBitmapTask() {
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        if (uris.length != 1 || uris[0] == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uris[0].toString()).openConnection();
            connection.setDoInput(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // This stub always decodes the image at full size, whereas the library's task can
                // also scale it to a preferred width and height given to its constructor.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
