/*
 * Common view of reminder-like items: a display name, a start time held as a long, and an
 * identifier string.
 */
package com.garlavo.notification.bean;

import java.io.Serializable;

public interface IReminder extends Serializable
{
    String getName();

    long getStartTime();

    String getReminderId();
}
