/*
 * Builds the poll of the active session: a non-secure call to /service/sessionpoll whose only
 * possible parameter is uid, with the reply parsed into NLSSessionCheckResponse.
 */
package com.garlavo.services.request;

import android.text.TextUtils;

import com.garlavo.services.response.NLSSessionCheckResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link SessionCheckRequest} polls the active user session.
 */
public class SessionCheckRequest extends ParamRequest<NLSSessionCheckResponse> {

    private String userId;

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public String getPath() {
        return "/service/sessionpoll";
    }

    @Override
    public Class<NLSSessionCheckResponse> getResponseClass() {
        return NLSSessionCheckResponse.class;
    }

    /**
     * Accepts any state. A request without a userId still passes and is sent with no parameters.
     */
    @Override
    public void validate() {
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();

        // uid: user registration ID
        if (!TextUtils.isEmpty(userId)) {
            // TextUtils.isEmpty is true for both null and "", so either value leaves the map
            // empty.
            params.put("uid", userId);
        }
        return params;
    }
}
