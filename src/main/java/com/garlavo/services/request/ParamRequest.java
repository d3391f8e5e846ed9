package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.NLSResponse;

import java.util.Map;

/**
 * {@link ParamRequest} represents the requests which use secure POST protocol to get data.
 */
public abstract class ParamRequest<T extends NLSResponse> extends NLSRequest<T> {

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean isPost() { return true; }

    /**
     * Each call merges buildParams into the stored map, so values built later overwrite earlier
     * ones with the same key and keys no longer built stay behind.
     */
    @Override
    public Map<String, String> getParams() {
        // put the combination parameters at first.
        putAllParams(buildParams());

        // call super to get the final map, which is contained the new specific parameters.
        return super.getParams();
    }

    /**
     * Build the specific parameters required by each sub-request, if necessary.
     */
    public abstract Map<String, String> buildParams();
}
