/*
 * Runs synchronous HTTP GET and POST requests through one shared Apache HttpClient, returns each
 * response body as a string, and backs responses with a per-key file cache. initialize2 must run
 * first: it builds the cookie store and client that execute, addCookies and getCookies depend on.
 * Static defaults (cache mode, request mode, headers, key generator, cache store, interceptor)
 * fill any unset fields of each HttpRequest2. A request then flows through doFetch, fetchResponse
 * and prepareRequest into one of three outcomes: a cache read, a conditional network request, or a
 * fallback to the cached copy on error. Each cache file holds a ResponseCacheInfo header followed
 * by the body, and cache reads and writes take a ReentrantLock shared per cache key.
 */
package com.garlavo.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntityHC4;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapperHC4;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtilsHC4;

import com.garlavo.common.http.HttpRequest2.CacheMode;
import com.garlavo.common.http.HttpRequest2.KeyGenerator;
import com.garlavo.common.http.HttpRequest2.KeyGeneratorFactory;
import com.garlavo.common.http.HttpRequest2.RequestMode;
import com.garlavo.common.http.HttpRequest2.ResponseSource;
import com.garlavo.common.http.cache.disk.FileCache;
import com.garlavo.common.http.cache.disk.impl.LimitedFileCache;
import com.garlavo.common.http.cache.disk.impl.NoEvictionFileCache;
import com.garlavo.common.net.cookie.CookieScorer;
import com.garlavo.common.net.cookie.PersistentCookieStore;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.http.io.BomReader;
import com.garlavo.common.util.IoUtils;
import com.garlavo.common.util.StorageUtil;

/**
 * A HTTP client offers synchronous HTTP client functions with cache support
 * based on Apache HttpClient.
 */
public final class CacheHttpClient {

    /**
     * Volatile and assigned last in initialize2, so a thread that reads true also sees the client
     * and cookie store assigned before it.
     */
    private static volatile boolean initialized;

    /**
     * Stays null until initialize2 builds it, so getHttpClient returns null before initialization.
     */
    private static HttpClient httpClient;

    /**
     * Handed to the client as its default cookie store, so cookies added through addCookies and
     * cookies the client keeps from responses are both read back by getCookies.
     */
    private static PersistentCookieStore cookieStore;

    /**
     * Used by prepareRequest for a task whose own headers are null; null when setDefaultHeaders
     * got null or an empty map.
     */
    private static Header[] defaultHeaders;

    /**
     * Returned by buildParams when there is nothing to send; it is compared by identity there and
     * replaced before any add, so this class never adds to it.
     */
    private static final List<NameValuePair> emptyParams = new ArrayList<>();

    /**
     * Given by applyDefaults to tasks without a cache mode; setDefaultCacheMode rejects null, so
     * this is never null.
     */
    private static CacheMode defaultCacheMode = CacheMode.READ_NETWORK_ONLY;

    /**
     * AUTO keeps the URI and params as given; prepareRequest treats every other mode by moving the
     * query into POST params.
     */
    private static RequestMode defaultRequestMode = RequestMode.AUTO;

    private static KeyGenerator defaultKeyGenerator = KeyGeneratorFactory.getInstance();

    private static FileCache cacheStore;

    /**
     * Weakly keyed: an entry lives while the key string it was put with is reachable, which the
     * creating task keeps alive through its cacheKey. Lookups use equals, so other tasks with an
     * equal key get the same lock.
     */
    private static final Map<String, ReentrantLock> cacheLocks = new WeakHashMap<>();

    private static ResponseInterceptor defaultInterceptor = null;

    /**
     * Read once in initialize2, so reassigning this field afterwards does not reach the cookie
     * store already created.
     */
    private static CookieScorer cookiePolicy;

    /**
     * initialize2 replaces it with the http.agent system property when that is non-empty;
     * executeRequest adds it only to requests without their own User-Agent header.
     */
    private static String userAgent = "Android Mobile";

    /**
     * Initialize this service.
     * 
     * @param context A context.
     * @param config Client config.
     */
    public static void initialize2(final Context context, final ClientConfig config) {
        // Second and later calls only log a warning, so a config passed to them is ignored.
        if (initialized) {
            HttpLogger.warn("Service has already been initialized.");
            return;
        }
        String agent = System.getProperty("http.agent");
        if (!TextUtils.isEmpty(agent)) {
            userAgent = agent;
        }
        // The store is created and given its policy before the client, because the client builder
        // takes it as the default cookie store.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        cookieStore.setPersistencePolicy(cookiePolicy);
        CacheHttpClient.cookieStore = cookieStore;
        // The connection request timeout is fixed at 60000 ms; the connect and socket timeouts and
        // the cookie spec come from config.
        RequestConfig requestConfig = RequestConfig.custom()
            .setConnectionRequestTimeout(60000)
            .setConnectTimeout(config.connectTimeout)
            .setSocketTimeout(config.socketTimeout)
            .setCookieSpec(config.cookiePolicy)
            .build();
        // addInterceptorFirst puts LoggingInterceptor at the head of the request interceptor
        // chain.
        HttpClient httpClient = HttpClients.custom()
            .setConnectionManager(config.connectionManager)
            .setDefaultCookieStore(CacheHttpClient.cookieStore)
            .setDefaultRequestConfig(requestConfig)
            .addInterceptorFirst(new LoggingInterceptor())
            .setRoutePlanner(config.routePlanner)
            .build();
        CacheHttpClient.httpClient = httpClient;
        initialized = true;
    }

    public static void addCookies(final Collection<Cookie> cookies) {
        if (!initialized) {
            throw new UnsupportedOperationException("Must call initialize()");
        }
        cookieStore.addCookies(cookies);
    }

    public static String fetch(final String uri)
            throws LoadException, CacheException {
        return execute(HttpRequest2.create(uri));
    }

    public static String fetch(final String uri, final List<NameValuePair> params)
            throws LoadException, CacheException {
        return execute(HttpRequest2.create(uri, params));
    }

    public static String execute(final HttpRequest2 task)
            throws LoadException, CacheException {
        if (!initialized) {
            throw new UnsupportedOperationException("Must call initialize()");
        }
        return doFetch(task);
    }

    /**
     * A non-blank domain is trimmed and looked up, and a null lookup becomes an empty list; a null
     * or blank domain returns all cookies from the store instead.
     */
    public static List<Cookie> getCookies(final String domain) {
        if (!initialized) {
            throw new UnsupportedOperationException("Must call initialize()");
        }
        List<Cookie> cookies = null;
        if (domain != null) {
            String trimmed = domain.trim();
            if (trimmed.length() != 0) {
                cookies = cookieStore.getCookiesByDomain(trimmed);
                if (cookies == null) {
                    cookies = new ArrayList<>();
                }
                return cookies;
            }
        }
        cookies = cookieStore.getCookies();
        return cookies;
    }

    /**
     * Unlike the other accessors, this does not check initialization.
     */
    public static HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Set the default cache store.
     * 
     * @param store The cache store.
     */
    public static void setCacheStore(final FileCache store) {
        // prepareRequest reads this only for tasks without a store of their own; null turns off
        // caching for those tasks.
        cacheStore = store;
    }

    public static void setDefaultCacheMode(final CacheMode mode) {
        if (mode == null) {
            throw new IllegalStateException("Cache mode cannot be null.");
        }
        defaultCacheMode = mode;
    }

    public static void setDefaultRequestMode(final RequestMode mode) {
        if (mode == null) {
            throw new IllegalStateException("Request mode cannot be null.");
        }
        defaultRequestMode = mode;
    }

    /**
     * Builds a fresh array on each call and replaces the previous set as a whole; header order
     * follows the map's iteration order.
     */
    public static void setDefaultHeaders(final Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            defaultHeaders = null;
            return;
        }
        Header[] array = new Header[map.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            array[i++] = new BasicHeader(key, value);
        }
        defaultHeaders = array;
    }

    public static FileCache createCacheStore(final Context context) {
        // -1 is not positive, so this creates a NoEvictionFileCache in the data-cache
        // subdirectory.
        return createCacheStore(context, null, -1);
    }

    /**
     * Create a cache store.
     *
     * @param context A context.
     * @param cacheName The option cache sub-directory name.
     * @param maxFileNumber Max number of files in cache directory.
     * @return A new cache store.
     */
    public static FileCache createCacheStore(final Context context, final String cacheName, final int maxFileNumber) {
        String name = cacheName == null ? "data-cache" : cacheName;
        File cacheDir = StorageUtil.getSubDirectory(context, name);
        // A positive limit gives a LimitedFileCache; zero or a negative value gives a cache
        // without eviction.
        if (maxFileNumber > 0) {
            return new LimitedFileCache(cacheDir, maxFileNumber);
        } else {
            return new NoEvictionFileCache(cacheDir);
        }
    }

    /**
     * Returns true if any element name of the header is gzip, ignoring case: "deflate, gzip"
     * matches through its second element. A null header gives false.
     */
    public static boolean isGzipEncoded(final Header header) {
        if (header != null) {
            HeaderElement[] elements = header.getElements();
            if (elements != null) {
                for (int i = 0; i < elements.length; i++) {
                    HeaderElement element = elements[i];
                    if (element != null) {
                        String name = element.getName();
                        if ("gzip".equalsIgnoreCase(name)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the charset parameter of the entity's Content-Type, or null when it is absent or the
     * header cannot be parsed.
     */
    public static String getContentCharset(final HttpEntity entity) {
        try {
            return EntityUtilsHC4.getContentCharSet(entity);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String doFetch(final HttpRequest2 task)
            throws LoadException, CacheException {
        if (task == null) {
            throw new LoadException("Task has not been specificed.");
        }
        // Defaults must be applied before fetchResponse, because prepareRequest calls
        // task.keyGenerator and reads task.cacheMode.
        applyDefaults(task);
        if (task.params != null) {
            HttpLogger.logUrl(task.url, task.params);
        } else {
            HttpLogger.logUrl(task.url, task.requestMode == RequestMode.POST);
        }
        if (task.interceptor != null) {
            task.interceptor.onStart(task);
        }
        String retval;
        // Error callbacks run before the exception is rethrown, so the interceptor sees every
        // failure. On success, onCachedResult comes before onResult.
        try {
            retval = fetchResponse(task);
        } catch (CacheException e) {
            if (task.interceptor != null) {
                task.interceptor.onCacheError(task);
            }
            throw e;
        } catch (LoadException e) {
            if (task.interceptor != null) {
                task.interceptor.onLoadError(task);
            }
            throw e;
        }
        // fetchResponse sets task.source on each path that returns normally, so this read cannot
        // miss.
        if (task.source.cached) {
            if (task.interceptor != null) {
                task.interceptor.onCachedResult(task);
            }
        }
        HttpLogger.logContent(task.url, task.source.label, retval);
        if (task.interceptor != null) {
            task.interceptor.onResult(task, retval);
        }
        return retval;
    }

    private static String fetchResponse(final HttpRequest2 task)
            throws LoadException, CacheException {
        // prepareRequest fills in the URI, params, cache key and cache file that every later step
        // reads.
        prepareRequest(task);
        // With network reads allowed, only the stored metadata is loaded, so executeRequest can
        // send If-Modified-Since and If-None-Match. A cache-only mode returns the stored body
        // without contacting the server.
        if (task.cacheMode.readCache && task.cacheFile != null && task.cacheFile.exists()) {
            acquireLock(task);
            task.lock.lock();
            try {
                if (task.cacheMode.readNetwork) {
                    readCacheFile(task);
                } else {
                    task.source = ResponseSource.CACHE;
                    return readCacheContent(task);
                }
            } finally {
                task.lock.unlock();
            }
        }

        // A mode that forbids the network ends here when no cache file was read, so it fails
        // without sending a request.
        if (!task.cacheMode.readNetwork) {
            throw new LoadException("Failed to read cache file.");
        }
        HttpResponse response;
        try {
            response = executeRequest(task);
        } catch (LoadException e) {
            // Transport failures go to fallbackOrFail with the exception; the -1 code is then not
            // used.
            return fallbackOrFail(task, e, -1);
        }
        task.responseHeaders = response.getAllHeaders();
        StatusLine statusLine = response.getStatusLine();
        if (statusLine != null) {
            task.statusCode = statusLine.getStatusCode();
            // Any status of 300 or above counts as non-success. 304 answers the conditional
            // headers and serves the cached body as CACHE_304. The entity is consumed first in
            // both branches.
            if (task.statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                if (task.statusCode == HttpStatus.SC_NOT_MODIFIED) {
                    consumeEntity(response.getEntity());
                    if (task.cacheFile == null || !task.cacheFile.exists()) {
                        throw new LoadException("Cannot find the cache file.");
                    }
                    task.source = ResponseSource.CACHE_304;
                    return readCacheLocked(task);
                } else {
                    consumeEntity(response.getEntity());
                    // A status such as 503 serves the cached copy when fallback is allowed, and
                    // otherwise fails with "HTTP 503 error."
                    return fallbackOrFail(task, null, task.statusCode);
                }
            }
        }
        // Storing needs both a storeCache mode and a file location. A missing parent directory is
        // created and given a no-media marker. The exists() check covers mkdirs returning false
        // because the directory already exists. If the directory cannot be made, this response is
        // still returned but not stored.
        boolean useCache = task.cacheMode.storeCache && task.cacheFile != null;
        if (useCache) {
            File cacheDir = task.cacheFile.getParentFile();
            if (!cacheDir.exists()) {
                if (cacheDir.mkdirs() || cacheDir.exists()) {
                    StorageUtil.createNoMediaFile(cacheDir);
                } else {
                    useCache = false;
                }
            }
        }
        if (useCache) {
            // Only the last Cache-Control header counts, and only when its whole trimmed value
            // equals no-cache, ignoring case; "no-cache, no-store" or "max-age=0" still stores.
            Header header = response.getLastHeader("Cache-Control");
            if (header != null) {
                String value = header.getValue();
                if (value != null && "no-cache".equalsIgnoreCase(value.trim())) {
                    useCache = false;
                }
            }
        }
        String retval = null;
        HttpEntity entity = response.getEntity();
        // With no entity and caching on, a file holding only metadata is written. A LoadException
        // from that write is caught so the call still returns null with source NETWORK.
        if (entity == null) {
            if (useCache) {
                task.cacheInfo = parseCacheHeaders(response);
                task.cacheInfo.contentLength = 16;
                acquireLock(task);
                task.lock.lock();
                try {
                    writeCache(task, null);
                } catch (LoadException e) {
                } finally {
                    task.lock.unlock();
                }
            }
            task.source = ResponseSource.NETWORK;
            retval = null;
        } else {
            String charset = null;
            Header header = entity.getContentEncoding();
            if (isGzipEncoded(header)) {
                // The wrapper reports length -1 and decompresses only as its content is read.
                entity = new GzipDecompressingEntity(entity);
                charset = getContentCharset(entity);
            } else {
                charset = getContentCharset(entity);
                if (charset == null && header != null) {
                    charset = header.getValue();
                }
            }
            // Charset order is the response charset, then task.charset; readString uses ISO-8859-1
            // if both are null.
            if (charset == null) {
                charset = task.charset;
            }
            long length = entity.getContentLength();
            // readString casts the length to int for its initial buffer, so larger values are
            // rejected. An unknown length of -1 passes.
            if (length > Integer.MAX_VALUE) {
                consumeEntity(entity);
                throw new LoadException("Content is too large.");
            }
            // The body is streamed into the cache file and then read back from it under the key
            // lock, so the returned string matches what later cache hits read.
            if (useCache) {
                task.cacheInfo = parseCacheHeaders(response);
                task.cacheInfo.contentLength = length;
                task.cacheInfo.charset = charset;
                acquireLock(task);
                task.lock.lock();
                try {
                    writeCache(task, entity);
                    task.source = ResponseSource.NETWORK;
                    retval = readCacheContent(task);
                } finally {
                    task.lock.unlock();
                }
            } else {
                try {
                    task.source = ResponseSource.NETWORK;
                    // Without caching the body is read straight from the stream.
                    // IllegalStateException and IOException from getContent or reading are both
                    // wrapped as LoadException.
                    InputStream is = entity.getContent();
                    retval = readString(is, charset, length);
                } catch (final IllegalStateException e) {
                    throw new LoadException(e);
                } catch (final IOException e) {
                    throw new LoadException(e);
                }
            }
        }
        return retval;
    }

    /**
     * Only null fields are filled, so values already set on the task win.
     */
    private static void applyDefaults(final HttpRequest2 task) {
        if (task.cacheMode == null) {
            task.cacheMode = defaultCacheMode;
        }
        if (task.requestMode == null) {
            task.requestMode = defaultRequestMode;
        }
        if (task.keyGenerator == null) {
            task.keyGenerator = defaultKeyGenerator;
        }
        if (task.interceptor == null) {
            task.interceptor = defaultInterceptor;
        }
    }

    private static void prepareRequest(final HttpRequest2 task)
            throws LoadException {
        if (TextUtils.isEmpty(task.url)) {
            throw new LoadException("URI has not been specificed.");
        }
        try {
            // URI.create throws IllegalArgumentException on a syntax error; this turns it into a
            // LoadException.
            task.uri = URI.create(task.url);
        } catch (final IllegalArgumentException e) {
            throw new LoadException("Illegal uri.", e);
        }
        if (task.headers == null) {
            task.headers = defaultHeaders;
        }

        // AUTO sends task.params unchanged, giving GET when they are null and POST otherwise.
        // Other modes always POST, because buildParams never returns null. For example, a URI
        // ending in /p?a=1&b=2 is sent to /p with params a=1 and b=2 after any task params.
        if (task.requestMode == RequestMode.AUTO) {
            task.requestUri = task.uri;
            task.requestParams = task.params;
        } else {
            task.requestUri = normalizeUri(task.uri);
            task.requestParams = buildParams(task);
        }

        if (task.cacheStore == null) {
            task.cacheStore = cacheStore;
        }
        // Key and file are computed only when a store exists and after requestUri and
        // requestParams are set; without a store, cacheFile stays null and every cache branch is
        // skipped.
        if (task.cacheStore != null) {
            task.cacheKey = task.keyGenerator.generate(task);
            task.cacheFile = task.cacheStore.get(task.cacheKey);
        }
    }

    /**
     * Access to the lock map is synchronized, so tasks with the same key share one lock.
     */
    private static void acquireLock(final HttpRequest2 task) {
        // The lock is kept on the task, so later calls during the same fetch reuse it without
        // touching the map. The map is synchronized because WeakHashMap is not thread-safe.
        if (task.lock == null) {
            synchronized (cacheLocks) {
                task.lock = cacheLocks.get(task.cacheKey);
                if (task.lock == null) {
                    task.lock = new ReentrantLock();
                    cacheLocks.put(task.cacheKey, task.lock);
                }
            }
        }
    }

    /**
     * Reads only the metadata header, to get validators for the conditional request. An
     * IOException leaves cacheInfo unchanged, so the request goes out without conditional headers.
     */
    private static void readCacheFile(final HttpRequest2 task) {
        if (task.cacheFile.exists()) {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(task.cacheFile));
                task.cacheInfo = ResponseCacheInfo.read(bis);
            } catch (final IOException e) {
            } finally {
                IoUtils.closeQuietly(bis);
            }
        }
    }

    private static HttpResponse executeRequest(final HttpRequest2 task) throws LoadException {
        HttpUriRequest request;
        // Null params give GET and any list gives POST. An empty list gives a POST with no body,
        // and a non-empty list gives a UTF-8 form body.
        if (task.requestParams == null) {
            HttpGetHC4 get = new HttpGetHC4(task.requestUri);
            request = get;
        } else {
            HttpPostHC4 post = new HttpPostHC4(task.requestUri);
            if (!task.requestParams.isEmpty()) {
                UrlEncodedFormEntityHC4 entity;
                try {
                    entity = new UrlEncodedFormEntityHC4(task.requestParams, "UTF-8");
                } catch (final UnsupportedEncodingException e) {
                    throw new LoadException(e);
                }
                post.setEntity(entity);
            }
            request = post;
        }

        Header[] headers = task.headers;
        if (headers != null) {
            // Task headers replace any on the request. User-Agent and Accept-Encoding are then
            // added only when absent, so callers can override both.
            request.setHeaders(headers);
        }
        if (!request.containsHeader(HTTP.USER_AGENT)) {
            request.addHeader(HTTP.USER_AGENT, userAgent);
        }
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip, deflate");
        }
        // setHeader is used for the validators, so they replace same-named headers supplied by the
        // caller.
        if (task.cacheInfo != null) {
            String modified = task.cacheInfo.lastModified;
            if (modified != null) {
                request.setHeader("If-Modified-Since", modified);
            }
            String etag = task.cacheInfo.eTag;
            if (etag != null) {
                request.setHeader("If-None-Match", etag);
            }
        }
        try {
            // The response comes back with its entity still open; fetchResponse either reads it or
            // consumes it.
            return httpClient.execute(request);
        } catch (final IOException e) {
            throw new LoadException("Failed to execute request.", e);
        }
    }

    private static String fallbackOrFail(final HttpRequest2 task, final LoadException e,
            final int code) throws LoadException, CacheException {
        boolean fail;
        // Fallback needs a mode that allows it and an existing cache file. Otherwise a transport
        // error is rethrown, 404 becomes a CacheException, and other codes become a LoadException
        // with the code in the message.
        if (!task.cacheMode.cacheFallback || task.cacheFile == null || !task.cacheFile.exists()) {
            fail = true;
        } else {
            fail = false;
        }
        String retval = null;
        if (fail) {
            if (e != null) {
                throw e;
            } else {
                if (code == HttpStatus.SC_NOT_FOUND) {
                    throw new CacheException("HTTP 404 error.");
                } else {
                    throw new LoadException("HTTP " + code + " error.");
                }
            }
        } else {
            // The source is set before reading, so callers see CACHE_ERROR on the returned body.
            task.source = ResponseSource.CACHE_ERROR;
            retval = readCacheLocked(task);
        }
        return retval;
    }

    /**
     * Wraps readCacheContent in the per-key lock for paths that do not already hold it. The lock
     * is reentrant, so calling this while already holding it would not deadlock.
     */
    private static String readCacheLocked(final HttpRequest2 task) throws LoadException {
        acquireLock(task);
        task.lock.lock();
        try {
            return readCacheContent(task);
        } finally {
            task.lock.unlock();
        }
    }

    private static String readCacheContent(final HttpRequest2 task)
            throws LoadException {
        // The file layout is the metadata header then the body. When cacheInfo is already loaded
        // by readCacheFile or a fresh write, the header is skipped instead of parsed again.
        if (!task.cacheFile.exists()) {
            throw new LoadException("Cannot found cache file.");
        }
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(task.cacheFile));
            if (task.cacheInfo == null) {
                task.cacheInfo = ResponseCacheInfo.read(is);
            } else {
                ResponseCacheInfo.skip(is);
            }
            String charset = task.cacheInfo.charset;
            if (charset == null) {
                charset = task.charset;
            }
            // The stored contentLength only sizes the initial buffer of readString, and the stored
            // charset wins over the task's.
            return readString(is, charset, task.cacheInfo.contentLength);
        } catch (final IOException e) {
            throw new LoadException(e);
        } catch (final SecurityException e) {
            throw new LoadException(e);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * The old file is deleted first, then metadata and body are written. If writing fails, the
     * partial file is deleted and LoadException is thrown. Only a complete file reaches
     * cacheStore.put.
     */
    private static void writeCache(final HttpRequest2 task, final HttpEntity entity)
            throws LoadException {
        deleteFile(task.cacheFile);
        InputStream is = null;
        try {
            if (entity != null) {
                try {
                    is = entity.getContent();
                } catch (final IllegalStateException e) {
                    throw new LoadException(e);
                } catch (final IOException e) {
                    throw new LoadException(e);
                }
            }
            BufferedOutputStream bos = null;
            boolean written = false;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(task.cacheFile));
                task.cacheInfo.write(bos);
                if (is != null) {
                    IoUtils.copy(is, bos);
                }
                written = true;
            } catch (final IOException e) {
                throw new LoadException(e);
            } finally {
                IoUtils.closeQuietly(bos);
                // A partially written cache file is discarded
                if (!written) {
                    deleteFile(task.cacheFile);
                }
            }
        } finally {
            // The entity stream is closed whether or not writing succeeded.
            IoUtils.closeQuietly(is);
        }
        task.cacheStore.put(task.cacheKey, task.cacheFile);
    }

    /**
     * Consume the content entity for released connection.
     * @param entity The entity.
     */
    private static void consumeEntity(final HttpEntity entity) {
        // Failures to get or close the stream are ignored, since the body is being discarded
        // anyway.
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                IoUtils.closeQuietly(is);
            } catch (final IllegalStateException e) {
            } catch (final IOException e) {
            }
        }
    }

    /**
     * A missing file does nothing, and a SecurityException is swallowed so cleanup does not throw
     * it to the caller.
     */
    private static void deleteFile(final File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (final SecurityException e) {
        }
    }

    /**
     * Only the validators are kept, taking the last header of each name; header lookup ignores
     * case, so an ETag header also matches.
     */
    private static ResponseCacheInfo parseCacheHeaders(final HttpResponse response) {
        ResponseCacheInfo info = new ResponseCacheInfo();
        Header header = response.getLastHeader("Last-Modified");
        if (header != null) {
            info.lastModified = header.getValue();
        }
        header = response.getLastHeader("Etag");
        if (header != null) {
            info.eTag = header.getValue();
        }
        return info;
    }

    /**
     * Returns null for a null stream or an empty body, so an empty string is never returned. A
     * positive contentLength sets the initial buffer capacity, and anything else starts at 4096
     * chars; the buffer grows as needed.
     */
    private static String readString(final InputStream is, final String encoding,
            final long contentLength) throws IOException {
        String retval = null;
        if (is != null) {
            int size;
            if (contentLength > 0) {
                size = (int) contentLength;
            } else {
                size = 4096;
            }
            String charset = encoding;
            if (charset == null) {
                charset = "ISO-8859-1";
            }
            BomReader reader = null;
            try {
                reader = new BomReader(is, charset);
                CharArrayBuffer buffer = new CharArrayBuffer(size);
                char[] tmp = new char[1024];
                int l = 0;
                while ((l = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
                if (buffer.length() > 0) {
                    retval = buffer.toString();
                }
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
        return retval;
    }

    /**
     * Result order is task.params first, then query pairs in query order.
     */
    private static List<NameValuePair> buildParams(final HttpRequest2 task) {
        List<NameValuePair> params = emptyParams;
        if (task.params != null) {
            params = new ArrayList<>();
            params.addAll(task.params);
        }
        String query = task.uri.getRawQuery();
        if (!TextUtils.isEmpty(query)) {
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                StringTokenizer st2 = new StringTokenizer(st.nextToken(), "=");
                int count = st2.countTokens();
                // A segment like a=1=2 has three tokens and is dropped. StringTokenizer skips
                // empty tokens, so "&&" adds nothing.
                if (count <= 0 || count > 2) {
                    // Invalid pair
                    continue;
                }
                String name = st2.nextToken();
                if (TextUtils.isEmpty(name)) {
                    // Invalid name
                    continue;
                }
                // URLDecoder.decode(String) uses the platform default charset and turns '+' into a
                // space: x%20y+z becomes "x y z".
                name = URLDecoder.decode(name);
                String value = null;
                // A segment without '=' gives a pair with a null value.
                if (count == 2) {
                    value = st2.nextToken();
                    if (!TextUtils.isEmpty(name)) {
                        value = URLDecoder.decode(value);
                    }
                }
                // Copy-on-first-add keeps the shared empty list untouched.
                if (params == emptyParams) {
                    params = new ArrayList<>();
                }
                params.add(new BasicNameValuePair(name, value));
            }
        }
        return params;
    }

    /**
     * Remove the query section in the uri.
     * 
     * @param uri
     *            A not null uri instance.
     * @return Normalized uri.
     */
    private static URI normalizeUri(final URI uri) {
        // Rebuilds the URI from raw scheme, authority, path and fragment, so percent-escapes stay
        // intact: .../p?a=1#f becomes .../p#f. Opaque URIs keep their whole scheme-specific part
        // unchanged.
        StringBuilder s = new StringBuilder(32);
        String scheme = uri.getScheme();
        if (scheme != null) {
            s.append(scheme);
            s.append(':');
        }
        if (uri.isOpaque()) {
            s.append(uri.getRawSchemeSpecificPart());
        } else {
            String authority = uri.getRawAuthority();
            if (authority != null) {
                s.append("//");
                s.append(authority);
            }
            String path = uri.getRawPath();
            if (path != null) {
                s.append(path);
            }
        }
        String fragment = uri.getRawFragment();
        if (fragment != null) {
            s.append('#');
            s.append(fragment);
        }
        return URI.create(s.toString());
    }

    private static final class LoggingInterceptor implements HttpRequestInterceptor {

        @Override
        public void process(final HttpRequest request, final HttpContext context) {
            // The URL is extracted only while logging is enabled, so disabled logging costs one
            // check per request.
            if (HttpLogger.isEnabled()) {
                String url = extractUrl(request);
                if (url != null) {
                    HttpLogger.logHeaders(url, request.getAllHeaders());
                }
            }
        }

        /**
         * Unwraps any number of RequestWrapper layers to reach the caller's request and log its
         * full URI. Returns null when the innermost request is not an HttpUriRequest, which skips
         * logging.
         */
        private static String extractUrl(final HttpRequest request) {
            HttpRequest wrapped = request;
            while (wrapped instanceof RequestWrapper) {
                wrapped = ((RequestWrapper) wrapped).getOriginal();
            }
            if (wrapped instanceof HttpUriRequest) {
                return ((HttpUriRequest) wrapped).getURI().toString();
            }
            return null;
        }

    }

    /**
     * {@link HttpEntityWrapperHC4} for decompressing HTTP response.
     * 
     */
    public static class GzipDecompressingEntity extends HttpEntityWrapperHC4 {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        /**
         * Each call wraps the inner stream in a new GZIPInputStream, which reads the gzip header
         * immediately, so bad data fails here. The checked IOException is rethrown unchanged
         * through sneakyThrow, and callers holding an HttpEntity still catch it as IOException.
         */
        @Override
        public InputStream getContent() {
            try {
                return new GZIPInputStream(wrappedEntity.getContent());
            } catch (final IOException ex) {
                throw sneakyThrow(ex);
            }
        }

        @Override
        public long getContentLength() {
            // The decompressed size is unknown, so readString starts with its default buffer, and
            // a cached copy stores -1 as its length.
            return -1;
        }

        /**
         * T is inferred as RuntimeException at the call site and the cast is erased, so the
         * checked exception is thrown without being declared. The return type lets callers write
         * throw.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
            throw (T) t;
        }

    }
}
