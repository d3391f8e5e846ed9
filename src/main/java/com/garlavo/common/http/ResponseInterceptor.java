/*
 * Callbacks that a request's interceptor receives: start, a loaded result with its content, a
 * cached result, and load or cache errors.
 */
package com.garlavo.common.http;

public interface ResponseInterceptor {
    public void onStart(HttpRequest2 hr);

    public void onResult(HttpRequest2 hr, String content);

    public void onCachedResult(HttpRequest2 hr);

    public void onLoadError(HttpRequest2 hr);

    public void onCacheError(HttpRequest2 hr);
}
