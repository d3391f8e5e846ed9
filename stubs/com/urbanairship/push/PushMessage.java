/*
 * Stand-in for the Urban Airship SDK (not served): one push as it arrived, a bundle of its extras.
 * The alert text is under "com.urbanairship.push.ALERT" and an optional title under
 * "com.urbanairship.title"; the app's own extras (gameId, newsId, ...) sit beside them.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_TITLE = "com.urbanairship.title";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle == null ? new Bundle() : new Bundle(pushBundle);
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public String getTitle() {
        return pushBundle.getString(EXTRA_TITLE);
    }

    public Bundle getPushBundle() {
        return new Bundle(pushBundle);
    }

    @Override
    public String toString() {
        return "PushMessage" + pushBundle;
    }
}
