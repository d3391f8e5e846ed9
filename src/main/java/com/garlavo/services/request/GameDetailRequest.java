/*
 * Plain GET for one game's details, with the game ID placed in the path and only format=xml as a
 * parameter.
 */
package com.garlavo.services.request;

import com.garlavo.services.response.NLSGameDetailResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for game details.
 */
public class GameDetailRequest extends SimpleRequest<NLSGameDetailResponse> {

	private String gameId;
	
	public GameDetailRequest(String gameId) {
		super();
		this.gameId = gameId;
	}

	@Override
	public void validate() {
	}

	@Override
	public Map<String, String> buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("format", "xml");
		
		return params;
	}	
	
	@Override
	public String getPath() {
		// A game ID of "123" gives the path "/game/123"; the ID is not encoded.
		return "/game/" + this.gameId;
	}

	@Override
	public Class<NLSGameDetailResponse> getResponseClass() {
		return NLSGameDetailResponse.class;
	}

}
