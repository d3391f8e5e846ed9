package com.garlavo.common.http;

/**
 * Callbacks invoked as an HttpRequest2 moves through request, cache and network stages.
 */
public interface ResponseInterceptor {
    public void onRequest(HttpRequest2 hr);

    public void onRequest(HttpRequest2 hr, String contentType);

    public void onCacheHit(HttpRequest2 hr);

    public void onNetworkResponse(HttpRequest2 hr);

    public void onCacheError(HttpRequest2 hr);
}
