/*
 * A logger bound to the SLF4J logger name NLNotificationBase that adds the caller's sub-tag to
 * each message prefix.
 */
package com.garlavo.notification.log;

public class NotificationLogger extends BaseLogger {

    public NotificationLogger(String subTag) {
        super("NLNotificationBase", subTag);
    }
}
