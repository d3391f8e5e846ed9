/*
 * Receives Airship channel-registration and push callbacks, logs them, and turns a tapped
 * notification into a deep link. Registration, push-received and button callbacks only write to
 * the log. When a notification body is opened, the push payload bundle picks a destination and an
 * id, and launchDeepLink starts LaunchDispatcherActivity carrying a DeepLinkRequest built from
 * them. Returning true from onNotificationOpened tells the base receiver that an activity has
 * already been started.
 */
package com.garlavo.app.template.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.app.core.application.deeplink.DeepLinkRequest;
import com.garlavo.app.template.ui.activity.impl.LaunchDispatcherActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intent Receiver which receives incoming push messages and notification
 * select events.
 * 
 */
public class IntentReceiver extends BaseIntentReceiver {


    /**
     * Log lines from every callback go to the logger named UA_Receiver.
     */
    private Logger log = LoggerFactory.getLogger("UA_Receiver");

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {

        log.info("Channel registration updated. Channel Id: {}", channelId);
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {

        log.info("Channel registration failed.");
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int nId) {

        log.info("Received push notification. Alert: {} . Notification ID: {}", message.getAlert(), nId);
    }

    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {

        log.info("Received background push message: {}", message);
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int nId) {

        log.info("User clicked notification. Alert: {}", message.getAlert());

        // Stays false when the push carries no bundle, so nothing is launched here.
        boolean result = false;

        Bundle pushExtra = message.getPushBundle();
        if (pushExtra == null) {
            result = false;
        }else {
            // Only the first non-empty id in the order game, news, program, category is used. A
            // payload with both gameId and newsId opens the game.
            String gameId =  pushExtra.getString("gameId");
            String newsId =  pushExtra.getString("newsId");
            String programId =  pushExtra.getString("programId");
            String categoryId =  pushExtra.getString("categoryId");


            if (!TextUtils.isEmpty(gameId)) {
                Bundle extra = new Bundle();
                extra.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CONTENT_ID", gameId);
                launchDeepLink(DeepLinkRequest.Destination.GAME, extra);
            } else if (!TextUtils.isEmpty(newsId)) {
                Bundle extra = new Bundle();
                extra.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CONTENT_ID", newsId);
                launchDeepLink(DeepLinkRequest.Destination.NEWS, extra);
            } else if (!TextUtils.isEmpty(programId)) {
                Bundle extra = new Bundle();
                extra.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CONTENT_ID", programId);
                launchDeepLink(DeepLinkRequest.Destination.PROGRAM, extra);
            } else if (!TextUtils.isEmpty(categoryId)) {
                Bundle extra = new Bundle();
                extra.putString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CATEGORY_ID", categoryId);
                launchDeepLink(DeepLinkRequest.Destination.PROGRAM, extra);
            } else {
                // A bundle with none of the four ids still opens the app, at MAIN with no extras.
                launchDeepLink(DeepLinkRequest.Destination.MAIN, null);
            }
            result = true;
        }

        return result;
    }

    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int nId, String buttonId,
                                       boolean isForeground) {
        log.info("User clicked notification button. Button ID: {} Alert: {}", buttonId,
                message.getAlert());
        // Button taps are only logged; false reports that no activity was started.
        return false;
    }

    private void launchDeepLink(DeepLinkRequest.Destination destination, Bundle extra) {

        // The application context replaces the callback's context, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an Activity.
        Context context = UAirship.getApplicationContext();
        Intent intent = new Intent(context, LaunchDispatcherActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing LaunchDispatcherActivity, so
        // the dispatcher receives the request at the top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.garlavo.core.intent.extra.DEEPLINKREQUEST", new DeepLinkRequest(destination, extra));
        context.startActivity(intent);
    }
}
