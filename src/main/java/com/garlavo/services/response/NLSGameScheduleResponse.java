/*
 * Holds a game schedule reply: the games and league groups listed, values for the previous and
 * next date and month, the start and end dates, day, week, season and selected league group, and
 * paging data. innerParse fills all of them in place through XmlObjectParser.fromXml.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSLeagueGroup;
import com.garlavo.services.bean.NLSPaging;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSGameScheduleResponse extends NLSResponse implements Serializable {

    private static final long serialVersionUID = 5329420946902443973L;

    private String code;

    /**
     * Per the annotations, "group" elements fill leagueGroups and "game" elements fill games.
     */
    @XmlListElement(name = "group")
    private List<NLSLeagueGroup> leagueGroups;

    @XmlListElement(name = "game")
    private List<NLSGame> games;

    /**
     * These date, month, day, week and season values are kept as raw text, so callers parse them
     * themselves.
     */
    private String nextDate;
    private String previousDate;
    private String startDate;
    private String endDate;
    private NLSPaging paging;
    private String day;
    private String leagueGroupId;
    private String previousMonth;
    private String month;
    private String nextMonth;
    private String season;
    private String week;

    public String getCode() {
        return code;
    }


    public String getPreviousDate() {
        return previousDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public NLSPaging getPaging() {
        return paging;
    }

    public List<NLSGame> getGames() {
        return games;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getDay() {
        return day;
    }

    public String getLeagueGroupId() {
        return leagueGroupId;
    }

    public String getPreviousMonth() {
        return previousMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getNextMonth() {
        return nextMonth;
    }

    public List<NLSLeagueGroup> getLeagueGroups() {
        return leagueGroups;
    }

    public String getWeek() {
        return week;
    }

    public String getSeason() {
        return season;
    }

    @Override
    protected void innerParse(String result) {
        // fromXml writes into this object, so every getter returns null until innerParse has run.
        XmlObjectParser.fromXml(result, this);
    }
}
