/*
 * Logs out with a plain-server POST to /service/logout that carries no parameters of its own.
 */
package com.garlavo.services.request;

import com.garlavo.services.response.NLSEndSessionResponse;

import java.util.Map;

/**
 * Request for ending session.
 */
public class EndSessionRequest extends ParamRequest<NLSEndSessionResponse> {

	@Override
	public boolean isSecure() {
		return false;
	}
	
	@Override
	public String getPath() {
		return "/service/logout";
	}

	@Override
	public Class<NLSEndSessionResponse> getResponseClass() {
		return NLSEndSessionResponse.class;
	}

    @Override
    public void validate() {	
    }

    @Override
    public Map<String, String> buildParams() {
        // Returning null is allowed: putAllParams skips it, so getParams yields the base map,
        // which is empty unless putParam was used.
        Map<String, String> params = null;

        return params;
    }
    
}
