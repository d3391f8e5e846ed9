/*
 * Team notification subscription built from a league team, copying its id, name and code into the
 * base notification type.
 */
package com.garlavo.app.core.notification;

import com.garlavo.app.core.service.bean.V5LeagueTeam;
import com.garlavo.notification.bean.impl.TeamNotification;

public class LeagueTeamNotification extends TeamNotification {

    public LeagueTeamNotification(V5LeagueTeam team){
        super(team.getId(), team.getName(), team.getCode());
    }
}
