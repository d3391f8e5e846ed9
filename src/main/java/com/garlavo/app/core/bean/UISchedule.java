/*
 * Holds one schedule page for the UI as a plain serializable bean with no logic. Every setter
 * stores its argument as given and every getter returns it unchanged, so the navigation and range
 * strings are never parsed or checked here. Keeping the games, the entries and the scroll position
 * consistent with each other is left to whoever fills the object.
 */
package com.garlavo.app.core.bean;

import com.garlavo.services.bean.NLSLeagueGroup;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the schedule: its games, the navigation dates (kept as the server's text), the league
 * groups, and the entries built from the games for the list.
 */
public class UISchedule implements Serializable {

    /**
     * Every date field is kept as text, so comparing or stepping dates needs parsing elsewhere.
     */
    private String startDate;
    private String endDate;
    private String previousDate;
    private String nextDate;
    private String previousMonth;
    private String nextMonth;
    private String month;
    private String dateRange;
    /**
     * Not checked against leagueGroups; any id, or null, can be stored.
     */
    private String leagueGroupId;
    /**
     * The lists are stored by reference, not copied, so later changes to a passed list show
     * through the getters. Serializing this object also serializes them, which works only if the
     * list classes and their elements are serializable.
     */
    private List<UIGame> games;
    private List<NLSLeagueGroup> leagueGroups;
    private List<UIEntry> entries;
    /**
     * A plain int, 0 until set; nothing here bounds it by the size of entries.
     */
    private int scrollToPos;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPreviousDate() {
        return previousDate;
    }

    public void setPreviousDate(String previousDate) {
        this.previousDate = previousDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getPreviousMonth() {
        return previousMonth;
    }

    public void setPreviousMonth(String previousMonth) {
        this.previousMonth = previousMonth;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public void setNextMonth(String nextMonth) {
        this.nextMonth = nextMonth;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getLeagueGroupId() {
        return leagueGroupId;
    }

    public void setLeagueGroupId(String leagueGroupId) {
        this.leagueGroupId = leagueGroupId;
    }

    public List<UIGame> getGames() {
        return games;
    }

    public void setGames(List<UIGame> games) {
        this.games = games;
    }

    public List<NLSLeagueGroup> getLeagueGroups() {
        return leagueGroups;
    }

    public void setLeagueGroups(List<NLSLeagueGroup> leagueGroups) {
        this.leagueGroups = leagueGroups;
    }

    public List<UIEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<UIEntry> entries) {
        this.entries = entries;
    }

    public int getScrollToPos() {
        return scrollToPos;
    }

    public void setScrollToPos(int scrollToPos) {
        this.scrollToPos = scrollToPos;
    }
}
