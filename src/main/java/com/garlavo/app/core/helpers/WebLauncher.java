/*
 * Provides two static helpers: one opens a URL in whatever app handles ACTION_VIEW, and the other
 * turns a feed failure into a typed exception after queueing a tracking event on the main thread.
 */
package com.garlavo.app.core.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.LoadException;

/**
 * web launcher
 */

public class WebLauncher {
    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Always throws. The cause of e, not e itself, is checked in the order CacheException,
     * LoadException, CommonException and rethrown as-is; any other cause, or none, becomes a new
     * LoadException. The tracking call is posted to the main looper, so it runs later without
     * delaying the throw, and it records e's message rather than the cause's.
     */
    public static void handleFeedError(final Exception e) throws LoadException, CacheException, CommonException {

        Throwable rootCause = e.getCause();
        //trace error
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TrackingEvents.trackError("FEED_ERROR", e.getMessage());
            }
        });
        if (rootCause instanceof CacheException) {
            throw (CacheException) rootCause;
        }
        if (rootCause instanceof LoadException) {
            throw (LoadException) rootCause;
        }
        if (rootCause instanceof CommonException) {
            throw (CommonException) rootCause;
        }
        throw new LoadException();
    }

}
