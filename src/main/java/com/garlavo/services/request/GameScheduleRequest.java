/*
 * Plain GET to /schedule whose query is built from whichever filters are set. These are one of
 * day, date or monthly, chosen at construction, plus sport, league, team and paging. Empty strings
 * and non-positive page values are left out, and format=xml is always added.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSGameScheduleResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for schedule.
 */
public class GameScheduleRequest extends SimpleRequest<NLSGameScheduleResponse> {

	private String day;
	
	private String date;
	
	private String monthly;
	
	private String sportId;
	private String leagueId;
	private String teamId;
	
	/**
	 * Integer.MIN_VALUE means unset; only values above zero become ps and pn.
	 */
	private int pageSize = Integer.MIN_VALUE;
	private int pageNumber = Integer.MIN_VALUE;
	
	public GameScheduleRequest() {
		super();
	}

	/*
	 * type: 0 = day, 1 = date, 2 = monthly
	 */
	public GameScheduleRequest(String value, int type) {
		super();
		
		// Type 0 sets day, 1 sets date and 2 sets monthly; any other type sets none of them, so
		// the query has no time filter.
		switch(type) {
		
		case 0:
			this.day = value;
			break;
		
		case 1:
			this.date = value;
			break;
		
		case 2:
			this.monthly = value;
			break;
		
		default:
			break;
		}
	}

	public void setSportId(String sportId) {
		this.sportId = sportId;
	}

	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}

	@Override
	public void validate() {
	}

	@Override
	public Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		if(!TextUtils.isEmpty(day)){
			params.put("day", day);
		}
		if(!TextUtils.isEmpty(date)){
			params.put("date", date);
		}
		if(!TextUtils.isEmpty(monthly)){
			params.put("monthly", monthly);
		}
		
		// sid and lid come from the setters; a null or empty value omits the key.
		if(!TextUtils.isEmpty(sportId)){
			params.put("sid", sportId);
		}
		if(!TextUtils.isEmpty(leagueId)){
			params.put("lid", leagueId);
		}
		if(!TextUtils.isEmpty(teamId)){
			params.put("tid", teamId);
		}
		
		if(pageSize > 0){
			params.put("ps", String.valueOf(pageSize));
		}
		if(pageNumber > 0){
			params.put("pn", String.valueOf(pageNumber));
		}
		
		params.put("format", "xml");
		
		return params;
	}	
	
	@Override
	public String getPath() {
		return "/schedule";
	}

	@Override
	public Class<NLSGameScheduleResponse> getResponseClass() {
		return NLSGameScheduleResponse.class;
	}

}
