/*
 * A BaseNotification for one game that also serves as an IReminder. It adds a game id and a start
 * time. Both constructors pass the section type to the superclass and mark the notification
 * enabled through inherited setters. The three-argument form leaves startTime at 0.
 */
package com.garlavo.notification.bean.impl;

import com.garlavo.notification.bean.BaseNotification;
import com.garlavo.notification.bean.IReminder;

import java.io.Serializable;

public class GameNotification extends BaseNotification implements IReminder, Serializable
{
    private String gameId;

    private long startTime;

    public GameNotification(String sectionType, String gameId, String name)
    {
        super(sectionType);
        // setName and setEnabled are inherited, not declared in this class.
        setGameId(gameId);
        setName(name);
        setEnabled(true);
    }

    public GameNotification(String sectionType, String gameId, String name, long startTime)
    {
        super(sectionType);
        setGameId(gameId);
        setName(name);
        setStartTime(startTime);
        setEnabled(true);
    }

    public String getGameId()
    {
        return gameId;
    }

    public void setGameId(String gameId)
    {
        this.gameId = gameId;
    }

    @Override
    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Returns the inherited notification id, not gameId, so the reminder id follows whatever the
     * base class stores.
     */
    @Override
    public String getReminderId()
    {
        return getNotificationId();
    }

    @Override
    public String toString()
    {
        return "GameNotification{" +
                "gameId='" + gameId + '\'' +
                ", startTime=" + startTime +
                "} " + super.toString();
    }
}
