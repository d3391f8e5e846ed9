package com.garlavo.services;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Related headers and parameters should be set in each type of request, and each request type 
 * should correspond its specific response type to parse the returned data.
 */
public abstract class NLSRequest<T extends NLSResponse> implements Serializable {

    /**
     * The query parameters for the request.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * The headers for the request.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * Validate the request before real send out.
     * @throws NLSValidationException
     */
    public void validate() throws NLSValidationException { }

    /**
     * Indicates if this request uses a secure protocol.
     */
    public abstract boolean isSecure();

    /**
     * Indicates if this request is using POST to send out.
     */
    public abstract boolean isPost();

    /**
     * Gets the path relative to the selected LS server for the request.
     */
    public abstract String getPath();

    /**
     * Gets the response type class, which is used to parse the returned result.
     */
    public abstract Class<T> getResponseClass();

    /**
     * Gets the headers for the request.
     */
    public Map<String, String> getHeaders() { return headers; }

    /**
     * Gets the parameters for the request.
     */
    public Map<String, String> getParams() { return this.params; }

    /**
     * A later put with the same key replaces the earlier value.
     */
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * A null map is ignored; entries whose keys already exist are overwritten.
     */
    public void putAllParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }
}
