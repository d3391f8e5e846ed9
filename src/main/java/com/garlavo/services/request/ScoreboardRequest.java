/*
 * Plain GET to /scoreboard with optional sport, league, team and access-control filters; its
 * result is parsed with the same response type as the schedule request.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSGameScheduleResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for scoreboard.
 */
public class ScoreboardRequest extends SimpleRequest<NLSGameScheduleResponse> {

	private String sportId;
	private String leagueId;
	private String teamId;

	/**
	 * -1 means unset; zero or more is sent as ac, so 0 is a valid value.
	 */
	private int accessControl = -1;
	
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
		
		// Empty or null IDs are omitted, so with no setters called only format=xml is sent.
		if(!TextUtils.isEmpty(sportId)){
			params.put("sid", sportId);
		}
		if(!TextUtils.isEmpty(leagueId)){
			params.put("lid", leagueId);
		}
		if(!TextUtils.isEmpty(teamId)){
			params.put("tid", teamId);
		}
		if(accessControl >= 0){
			params.put("ac", String.valueOf(accessControl));
		}
		
		params.put("format", "xml");
		
		return params;
	}	
	
	@Override
	public String getPath() {
		return "/scoreboard";
	}

	@Override
	public Class<NLSGameScheduleResponse> getResponseClass() {
		return NLSGameScheduleResponse.class;
	}

}
