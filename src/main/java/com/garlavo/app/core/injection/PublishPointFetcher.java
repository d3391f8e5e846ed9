/*
 * Runs a PublishPointRequest through the injected apiManager and returns the path from the
 * response, or null when execution throws NLSException or yields no response.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.services.NLSException;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.response.NLSPublishPointResponse;

public class PublishPointFetcher {

    /**
     * Null until injected; a fetcher built with plain new throws NullPointerException in
     * fetchPublishPath.
     */
    APIManager apiManager;

    public String fetchPublishPath(PublishPointRequest request) {
        String path = null;
        NLSPublishPointResponse response = null;
        try {
            response = apiManager.execute(request);
        } catch (NLSException e) {
            e.printStackTrace();
        }
        path = response == null ? null : response.getPath();
        return path;
    }

}
