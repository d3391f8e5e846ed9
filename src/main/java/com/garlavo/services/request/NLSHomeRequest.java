/*
 * Describes the home feed call for SimpleRequest: its path, one query parameter asking for XML,
 * and the class the answer is turned into.
 */
package com.garlavo.services.request;

import com.garlavo.services.response.NLSHomeResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the home feed: dynamic leads, teams, sports, categories and menus.
 */
public class NLSHomeRequest extends SimpleRequest<NLSHomeResponse> {

	public NLSHomeRequest() {
		super();
	}

	@Override
	public Map<String, String> buildParams() {
		// Each call builds a new map, so a caller may change it without affecting later requests.
		Map<String, String> params = new HashMap<String, String>();

		params.put("format", "xml");

		return params;
	}

	@Override
	public String getPath() {
		return "/service/home";
	}

	@Override
	public Class<NLSHomeResponse> getResponseClass() {
		return NLSHomeResponse.class;
	}

}
