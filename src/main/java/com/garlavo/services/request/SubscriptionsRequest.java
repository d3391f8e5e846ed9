/*
 * Asks /account/subscriptions for a user's subscriptions, reports that it is not a POST, and
 * parses the reply into NLSSubscriptionsResponse.
 */
package com.garlavo.services.request;

import com.garlavo.services.response.NLSSubscriptionsResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link SubscriptionsRequest} retrieves the subscriptions of a user.
 */
public class SubscriptionsRequest extends ParamRequest<NLSSubscriptionsResponse> {

    @Override
    public String getPath() {
        return "/account/subscriptions";
    }

    @Override
    public Class<NLSSubscriptionsResponse> getResponseClass() {
        return NLSSubscriptionsResponse.class;
    }

    @Override
    public boolean isPost() {
        return false;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The map always holds exactly this one entry, format=xml, and takes no input from the
        // caller.
        params.put("format", "xml");
        return params;
    }
}
