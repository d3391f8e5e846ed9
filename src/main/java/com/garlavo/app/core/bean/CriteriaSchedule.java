/*
 * Holds the filters for a schedule query: a date string, a daily, weekly or monthly range, a
 * scoreboard flag, and optional league, league group and sport ids, all set through plain setters
 * with no checks.
 */
package com.garlavo.app.core.bean;

public class CriteriaSchedule {

	private String date;

	private ScheduleRangeType type;

	/**
	 * Defaults to false, so the scoreboard stays off unless setUseScoreboard(true) is called.
	 */
	private boolean useScoreboard = false;

	private String leagueId;

	private String leagueGroupId;

	private String sportId;

	public static final String LEAGUE_ALL = "All";

	public static final String TODAY = "today";

	/**
	 * Leaves date and type null until their setters are called.
	 */
	public CriteriaSchedule() {

	}

	public CriteriaSchedule(String date, ScheduleRangeType type) {
		this.date = date;
		this.type = type;
	}

	public boolean isUseScoreboard() {
		return useScoreboard;
	}

	public void setUseScoreboard(boolean useScoreboard) {
		this.useScoreboard = useScoreboard;
	}

	public String getLeagueId() {
		return leagueId;
	}

	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}

	public String getLeagueGroupId() {
		return leagueGroupId;
	}

	public void setLeagueGroupId(String leagueGroupId) {
		this.leagueGroupId = leagueGroupId;
	}

	public String getDate() {
		return date;
	}

	public ScheduleRangeType getType() {
		return type;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(ScheduleRangeType type) {
		this.type = type;
	}

	public String getSportId() {
		return sportId;
	}

	public void setSportId(String sportId) {
		this.sportId = sportId;
	}

	public enum ScheduleRangeType {
		DAILY, WEEKLY, MONTHLY
	}

}
