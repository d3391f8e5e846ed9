/*
 * Groups the home page content: a dynamic lead entry, a schedule, a headline list and a team list,
 * each set and read independently.
 */
package com.garlavo.app.core.bean;

import com.garlavo.services.bean.NLSTeam;

import java.util.List;

public class UIHome {
    /**
     * Package-private, so other classes in this package can read or set these three fields
     * directly.
     */
    UIEntry dynamicLead;

    UISchedule schedule;

    List<UIEntry> headLine;

    private List<NLSTeam> teams;

    public UIEntry getDynamicLead() {
        return dynamicLead;
    }

    public void setDynamicLead(UIEntry dynamicLead) {
        this.dynamicLead = dynamicLead;
    }

    public UISchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(UISchedule schedule) {
        this.schedule = schedule;
    }

    public List<UIEntry> getHeadLine() {
        return headLine;
    }

    public void setHeadLine(List<UIEntry> headLine) {
        this.headLine = headLine;
    }

    public List<NLSTeam> getTeams() {
        return teams;
    }

    public void setTeams(List<NLSTeam> teams) {
        this.teams = teams;
    }

    /**
     * Ignores teams: a home with only teams set still reports empty, and an empty but non-null
     * headline list counts as content.
     */
    public boolean isEmpty() {
        return dynamicLead == null && headLine == null && schedule == null;
    }
}
