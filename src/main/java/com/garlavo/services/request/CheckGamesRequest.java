/*
 * Builds a check-games query from optional lists of program, league and offer IDs, each sent as a
 * comma-joined value. Despite extending ParamRequest, it overrides the secure and POST flags.
 * NLSClient therefore sends it as a plain GET with the parameters in the query string.
 */
package com.garlavo.services.request;

import com.garlavo.services.response.NLSCheckGamesResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckGamesRequest extends ParamRequest<NLSCheckGamesResponse> {

	private List<String> programIds;
	private List<String> leagueIds;
	private List<String> offerIds;
	
	/**
	 * The list is kept by reference, so changes to it before execute are reflected in the query.
	 */
	public void setProgramIds(List<String> ids) {
		this.programIds = ids;
	}

	public void setLeagueIds(List<String> leagueIds) {
		this.leagueIds = leagueIds;
	}

	public void setOfferIds(List<String> offerIds) {
		this.offerIds = offerIds;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public boolean isPost() { return false; }

	@Override
	public String getPath() {
		return "/service/checkgames";
	}

	@Override
	public Class<NLSCheckGamesResponse> getResponseClass() {
		return NLSCheckGamesResponse.class;
	}	

    @Override
    public void validate() { }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
 
        // Null or empty lists are skipped, which also keeps joinIds from reading index 0 of an
        // empty list.
        if(programIds != null && !programIds.isEmpty()){
            params.put("pids", joinIds(programIds));
        }
        if(leagueIds != null && !leagueIds.isEmpty()){
            params.put("lids", joinIds(leagueIds));
        }
        if(offerIds != null && !offerIds.isEmpty()){
            params.put("oids", joinIds(offerIds));
        }
        
        params.put("format", "xml");
              
        return params;
    }
    
    /**
     * Joins with commas and no trailing separator: ["a","b","c"] gives "a,b,c"; requires at least
     * one element.
     */
    private String joinIds(List<String> ids) {
        StringBuilder sb = new StringBuilder();
    	sb.append(ids.get(0));
    	
        for(int i = 1; i < ids.size(); i++) {
        	sb.append(",");
            sb.append(ids.get(i));
        }
           
        return sb.toString();
    }
    
}
