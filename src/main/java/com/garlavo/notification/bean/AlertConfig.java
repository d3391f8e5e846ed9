/*
 * Holds one alert configuration: a list of sections plus four arrays of Alert, one for each alert
 * category. The getters and setters hand out and store the arrays themselves without copying them,
 * so a caller that edits an element changes this config. toString formats each array with
 * Arrays.toString, so a null array prints as "null" instead of throwing.
 */
package com.garlavo.notification.bean;

import com.garlavo.notification.bean.impl.Alert;

import java.io.Serializable;
import java.util.Arrays;

public class AlertConfig implements Serializable
{
    /**
     * Keys that name the alert categories. Only the global, game and team categories have a key
     * here; customerAlert has none.
     */
    public static final String S_ALERT_TYPE_GLOBALALERT = "globalAlert";
    public static final String S_ALERT_TYPE_GAMEALERT = "gameAlert";
    public static final String S_ALERT_TYPE_TEAMALERT = "teamAlert";

    /**
     * Key under which the sections entry is looked up.
     */
    public static final String S_ALERT_KEY_SECTIONS = "sections";

    private Section[] sections;

    private Alert[] globalAlert;

    private Alert[] customerAlert;

    private Alert[] teamAlert;

    private Alert[] gameAlert;

    public Section[] getSections()
    {
        return sections;
    }

    public void setSections(Section[] sections)
    {
        this.sections = sections;
    }

    public Alert[] getGlobalAlert()
    {
        return globalAlert;
    }

    public void setGlobalAlert(Alert[] globalAlert)
    {
        this.globalAlert = globalAlert;
    }

    public Alert[] getCustomerAlert()
    {
        return customerAlert;
    }

    public void setCustomerAlert(Alert[] customerAlert)
    {
        this.customerAlert = customerAlert;
    }

    public Alert[] getTeamAlert()
    {
        return teamAlert;
    }

    public void setTeamAlert(Alert[] teamAlert)
    {
        this.teamAlert = teamAlert;
    }

    public Alert[] getGameAlert()
    {
        return gameAlert;
    }

    public void setGameAlert(Alert[] gameAlert)
    {
        this.gameAlert = gameAlert;
    }

    @Override
    public String toString()
    {
        return "AlertConfig{" +
                "sections=" + Arrays.toString(sections) +
                ", globalAlert=" + Arrays.toString(globalAlert) +
                ", customerAlert=" + Arrays.toString(customerAlert) +
                ", teamAlert=" + Arrays.toString(teamAlert) +
                ", gameAlert=" + Arrays.toString(gameAlert) +
                '}';
    }
}
