/*
 * Describes a single HTTP request: its URL, charset, headers, parameters and caching choices, plus
 * per-request state held in package-private fields. The factories parse an optional bracketed
 * charset prefix off the URL. A key generator turns the URL and parameters into a cache key, and
 * enums name the request mode, the cache policy flags and where a response came from.
 */
package com.garlavo.common.http;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import com.garlavo.common.http.cache.disk.FileCache;

public final class HttpRequest2 {
    public String url = null;
    public String charset = "UTF-8";
    public Header[] headers = null;
    public CacheMode cacheMode = null;
    public FileCache cacheStore = null;
    public RequestMode requestMode = null;
    public KeyGenerator keyGenerator = null;
    public List<NameValuePair> params = null;
    public ResponseInterceptor interceptor = null;

    /**
     * The factories here do not set these package-private fields; they hold per-request response
     * and cache state for use within this package.
     */
    Header[] responseHeaders;
    int statusCode;
    int retries;
    URI uri = null;
    URI requestUri = null;
    File cacheFile = null;
    String cacheKey = null;
    ResponseSource source = null;
    ReentrantLock lock = null;
    ResponseCacheInfo cacheInfo = null;
    List<NameValuePair> requestParams = null;

    private HttpRequest2() {
    }

    public static HttpRequest2 create() {
        return new HttpRequest2();
    }

    public static HttpRequest2 create(String url) {
        int endMarker;
        HttpRequest2 r;
        String str;

        r = create();
        if (url != null) {
            str = url.trim();
            r.url = str;
            if (str.length() >= 2 && str.charAt(0) == '[') {
                endMarker = str.indexOf(']', 1);
                if (endMarker != -1) {
                    r.url = str.substring(endMarker + 1);
                    if (endMarker > 1) {
                        r.charset = str.substring(1, endMarker);
                    }
                }
            }
        }
        return r;
    }

    public static HttpRequest2 create(String url, List<NameValuePair> params) {
        HttpRequest2 r;

        r = create(url);
        r.params = params;
        return r;
    }

    /**********************************************************************************************/
    public static final class KeyGeneratorFactory implements KeyGenerator {
        private static KeyGeneratorFactory instance = new KeyGeneratorFactory();

        private KeyGeneratorFactory() {
        }

        public static KeyGeneratorFactory getInstance() {
            return instance;
        }

        @Override
        public String generate(HttpRequest2 request) {
            StringBuilder sb;
            String url;

            if (request.params == null || request.params.isEmpty()) {
                url = "0" + request.url;
            } else {
                sb = new StringBuilder(32);
                sb.append(0);
                sb.append(request.url);
                sb.append('?');
                for (NameValuePair pair : request.params) {
                    if (pair == null) {
                        continue;
                    }
                    sb.append(pair.getName());
                    sb.append('=');
                    sb.append(pair.getValue());
                    sb.append('&');
                }

                url = sb.toString();
            }
            return url;
        }
    }

    public interface KeyGenerator {
        public String generate(HttpRequest2 request);
    }

    /**********************************************************************************************/
    enum ResponseSource {
        NETWORK("NETWORK", false, false),
        CACHE("CACHE", false, true),
        CACHE_304("304 CACHE", false, true),
        CACHE_ERROR("DIRTY CACHE", true, true);

        final boolean cached;
        final boolean error;
        final String label;

        /**
         * The arguments are label, error, cached, so CACHE_ERROR counts as both an error and
         * cached, while CACHE_304 is cached without an error.
         */
        ResponseSource(String label, boolean error, boolean cached) {
            this.cached = cached;
            this.error = error;
            this.label = label;
        }
    }

    /**********************************************************************************************/
    public enum RequestMode {
        AUTO,
        POST,
    }

    /**********************************************************************************************/
    public enum CacheMode {
        /**
         * The flags are readCache, readNetwork, cacheFallback, storeCache; for example
         * READ_CACHE_ON_ERROR sets all four, while READ_NETWORK_ONLY only reads the network.
         */
        READ_CACHE_ONLY(true, false, true, false),
        READ_NETWORK_ONLY(false, true, false, false),
        READ_NETWORK_AND_STORE_CACHE(false, true, false, true),
        READ_CACHE_ON_ERROR(true, true, true, true),
        READ_CACHE_IF_NEEDED(true, true, false, true);

        public final boolean readCache;
        public final boolean readNetwork;
        public final boolean cacheFallback;
        public final boolean storeCache;

        CacheMode(boolean readCache, boolean readNetwork, boolean cacheFallback, boolean storeCache) {
            this.readCache = readCache;
            this.readNetwork = readNetwork;
            this.cacheFallback = cacheFallback;
            this.storeCache = storeCache;
        }
    }
}
