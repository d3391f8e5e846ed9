package com.garlavo.notification.bean;

import java.io.Serializable;

/**
 * Something alerts can be set for (a team or a game). The notification id given at creation is the
 * key under which the service stores it and its alerts.
 */
public abstract class BaseNotification implements Serializable
{
    /**
     * Final because it is the storage key for this item and its alerts; changing it would orphan
     * them.
     */
    private final String notificationId;

    private String name;

    /**
     * False until it is set; subclasses choose their starting state.
     */
    private boolean enabled;

    public BaseNotification(String notificationId)
    {
        this.notificationId = notificationId;
    }

    public String getNotificationId()
    {
        return notificationId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public String toString()
    {
        // Subclasses append this text to their own fields.
        return "BaseNotification{" +
                "notificationId='" + notificationId + '\'' +
                ", name='" + name + '\'' +
                ", enabled=" + enabled +
                '}';
    }
}
