package com.garlavo.notification.bean.impl;

import com.garlavo.notification.bean.BaseNotification;

import java.io.Serializable;

/**
 * A team that can be followed. It is enabled on creation; its team code fills the ${teamCode} part
 * of the team alert tags.
 */
public class TeamNotification extends BaseNotification implements Serializable
{
    /**
     * No setter: the code is fixed at creation because it is part of the alert tags.
     */
    private String teamCode;

    public TeamNotification(String notificationId, String name, String teamCode)
    {
        super(notificationId);
        this.teamCode = teamCode;
        setName(name);
        // Unlike the base class, a team starts enabled.
        setEnabled(true);
    }

    public String getTeamCode()
    {
        return teamCode;
    }

    @Override
    public String toString()
    {
        return "TeamNotification{" +
                "teamCode='" + teamCode + '\'' +
                "} " + super.toString();
    }
}
