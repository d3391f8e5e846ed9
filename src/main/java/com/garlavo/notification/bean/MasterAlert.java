/*
 * Live alert state kept in insertion-ordered maps: global and custom alerts by key, game and team
 * notifications, and alert arrays for each team and each game, alongside the AlertConfig they came
 * from. Each map is a LinkedHashMap wrapped by Collections.synchronizedMap, so single calls such
 * as get and put are thread-safe and iteration follows insertion order. The getters return the
 * live maps, not copies, so callers change this object's state directly.
 */
package com.garlavo.notification.bean;

import com.garlavo.notification.bean.impl.Alert;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MasterAlert implements Serializable
{
    /**
     * Pins the serialized form so that stored instances still deserialize after the class is
     * recompiled.
     */
    private static final long serialVersionUID = -2617275861878379136L;

    private AlertConfig alertConfig;

    /**
     * Collections.synchronizedMap guards single calls only. Code that iterates over this map or
     * its views must hold the map's own lock while it does so.
     */
    private final Map<String, Alert> globalAlerts = Collections.synchronizedMap(new LinkedHashMap<String, Alert
            >());

    private final Map<String, Alert> customAlerts = Collections.synchronizedMap(new LinkedHashMap<String, Alert
            >());

    private final Map<String, GameNotification> games =
            Collections.synchronizedMap(new LinkedHashMap<String, GameNotification>());

    private final Map<String, TeamNotification> teams =
            Collections.synchronizedMap(new LinkedHashMap<String, TeamNotification>());

    /**
     * Each value is a whole array of alerts. Replacing a value is synchronized, but editing the
     * array's elements in place is not.
     */
    private final Map<String, Alert[]> teamAlerts = Collections.synchronizedMap(
            new LinkedHashMap<String, Alert[]>());

    private final Map<String, Alert[]> gameAlerts = Collections.synchronizedMap(
            new LinkedHashMap<String, Alert[]>());

    /**
     * Returns the shared map itself, so any change a caller makes is visible to every other holder
     * of this MasterAlert.
     */
    public Map<String, Alert> getGlobalAlerts()
    {
        return globalAlerts;
    }

    public Map<String, GameNotification> getGames()
    {
        return games;
    }

    public Map<String, TeamNotification> getTeams()
    {
        return teams;
    }

    public Map<String, Alert> getCustomAlerts()
    {
        return customAlerts;
    }

    public Map<String, Alert[]> getTeamAlerts()
    {
        return teamAlerts;
    }

    public Map<String, Alert[]> getGameAlerts()
    {
        return gameAlerts;
    }

    public AlertConfig getAlertConfig()
    {
        return alertConfig;
    }

    public void setAlertConfig(AlertConfig alertConfig)
    {
        this.alertConfig = alertConfig;
    }

    @Override
    public String toString()
    {
        return "MasterAlert{" +
                "alertConfig=" + alertConfig +
                ", globalAlerts=" + globalAlerts +
                ", customAlerts=" + customAlerts +
                ", games=" + games +
                ", teams=" + teams +
                ", teamAlerts=" + teamAlerts +
                ", gameAlerts=" + gameAlerts +
                '}';
    }
}
