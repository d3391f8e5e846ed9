/*
 * Sends a password-reset request for one username by POST to /service/sendresetpassword on the
 * plain, non-secure server base.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.NLSValidationException;
import com.garlavo.services.response.NLSResetPasswordResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for resetting password.
 */
public class ResetPasswordRequest extends ParamRequest<NLSResetPasswordResponse> {
	
    private String username;
    
    public ResetPasswordRequest(String username) {
        super();
        this.username = username;
    }

    /**
     * Overrides ParamRequest's secure default while keeping its POST.
     */
    @Override
	public boolean isSecure() {
		return false;
	}

    @Override
    public void validate() throws NLSValidationException {
        // A null or empty username fails before anything is sent.
        if(TextUtils.isEmpty(this.username)) {
            throw new NLSValidationException("Username must not be empty");
        }
    }

    @Override
    public String getPath() {
        return "/service/sendresetpassword";
    }

    @Override
    public Map<String, String> buildParams() {
        // The only parameter is username; unlike most requests here, no format parameter is added.
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("username", this.username);
        
        return params;
    }

    @Override
    public Class<NLSResetPasswordResponse> getResponseClass() {
        return NLSResetPasswordResponse.class;
    }

}
