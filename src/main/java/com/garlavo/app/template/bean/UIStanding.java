/*
 * Holds one row of a standings table as a serializable list entry: six text columns plus a display
 * order, each set and read through plain accessors. Every column is kept as a String, so values
 * are stored as given and never parsed or checked here.
 */
package com.garlavo.app.template.bean;

import com.garlavo.app.core.bean.UIEntry;

import java.io.Serializable;

public class UIStanding extends UIEntry.SimpleEntry implements Serializable {

    private static final long serialVersionUID = 7162535328659369507L;

    public UIStanding() {
        // Passes the fixed value 13 to SimpleEntry, while UIStandingHeader passes 14, so rows and
        // headers carry different values through the same base class.
        super(13);
    }

    private String PP;
    private String PE;
    private String PG;
    private String PJ;
    private String PTS;
    private String teamCode;
    private String teamName;

    /**
     * Stays 0 until setOrder is called, since it is a primitive int.
     */
    private int order;

    public String getPP() {
        return PP;
    }

    public void setPP(String PP) {
        this.PP = PP;
    }

    public String getPE() {
        return PE;
    }

    public void setPE(String PE) {
        this.PE = PE;
    }

    public String getPG() {
        return PG;
    }

    public void setPG(String PG) {
        this.PG = PG;
    }

    public String getPJ() {
        return PJ;
    }

    public void setPJ(String PJ) {
        this.PJ = PJ;
    }

    public String getPTS() {
        return PTS;
    }

    public void setPTS(String PTS) {
        this.PTS = PTS;
    }

    public String getTeamCode() {
        return teamCode;
    }

    public void setTeamCode(String teamCode) {
        this.teamCode = teamCode;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
