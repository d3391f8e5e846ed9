/*
 * Drives CacheHttpClient against a loopback HttpServer on a free port and a file cache in a fresh
 * temporary directory, so every test starts with an empty cache. setUp configures the client's
 * static state, then registers four handlers: /feed answers with an ETag and a cookie, /missing
 * with 404, /broken with 500, and /gzip with a compressed body. Each test builds an HttpRequest2
 * through request(), executes it, and checks the returned text, the response source and the cache
 * file. The /feed handler records hits and request headers on the server's thread for the test
 * thread to read. tearDown stops the server and resets the client's static store and mode so no
 * test inherits them.
 */
package com.garlavo.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.http.cache.disk.FileCache;
import com.garlavo.common.http.cache.disk.impl.NoEvictionFileCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheHttpClientTest {

    private HttpServer server;
    private String base;
    private FileCache store;
    /**
     * Counts only /feed requests, because the other handlers never touch it; it ends at 0 when a
     * test reaches /feed in cache-only mode alone.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Volatile because the handler writes these fields on the server's thread while the test
     * thread reads them after execute returns.
     */
    private volatile String lastIfNoneMatch;
    private volatile String lastCookie;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The client's configuration is static, so it is set again before every test.
        CacheHttpClient.initialize2(context, plainHttpConfig());
        store = new NoEvictionFileCache(Files.createTempDirectory("http-cache").toFile());

        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                hits.incrementAndGet();
                lastIfNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
                lastCookie = ex.getRequestHeaders().getFirst("Cookie");
                // The ETag and cookie go on every answer, including the 304, so the cookie stays
                // current and the next conditional request matches.
                ex.getResponseHeaders().add("ETag", "\"v1\"");
                ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                // Only the exact quoted tag "v1" earns a 304; a length of -1 tells HttpServer to
                // send no body.
                if ("\"v1\"".equals(lastIfNoneMatch)) {
                    ex.sendResponseHeaders(304, -1);
                    ex.close();
                    return;
                }
                // The é becomes two UTF-8 bytes, so the text comes back whole only if the client
                // decodes with the charset from Content-Type.
                send(ex, 200, "text/plain; charset=UTF-8", "hello \u00e9".getBytes("UTF-8"));
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 404, "text/plain", "no".getBytes("UTF-8"));
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, 500, "text/plain", "err".getBytes("UTF-8"));
            }
        });
        server.createContext("/gzip", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(bytes);
                // A UTF-8 byte order mark ahead of the text.
                gz.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
                gz.write("{\"a\":1}".getBytes("UTF-8"));
                gz.close();
                // Headers must be added before send, because send calls sendResponseHeaders, after
                // which they can no longer change.
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
                send(ex, 200, "application/json; charset=UTF-8", bytes.toByteArray());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The networkOnly test sets the client's default store and mode, so both are put back
        // here.
        CacheHttpClient.setCacheStore(null);
        CacheHttpClient.setDefaultCacheMode(HttpRequest2.CacheMode.READ_NETWORK_ONLY);
    }

    /**
     * Robolectric's android-all jar carries older org.apache.http.conn.ssl classes that shadow
     * httpclient's, so ClientConfig.Builder's SSL socket factory cannot load here. The test sets
     * up the same config with a plain-HTTP connection manager instead.
     */
    private static ClientConfig plainHttpConfig() {
        ClientConfig config = new ClientConfig();
        // Only the http scheme is registered, which covers every URL these tests request.
        config.connectionManager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.INSTANCE).build());
        config.routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
        config.connectTimeout = 10000;
        config.socketTimeout = 10000;
        config.cookiePolicy = CookieSpecs.BEST_MATCH;
        return config;
    }

    /**
     * Content length is the body's length, and closing the stream completes the exchange; the 304
     * path skips this and closes the exchange itself.
     */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private HttpRequest2 request(String path, HttpRequest2.CacheMode mode) {
        HttpRequest2 request = HttpRequest2.create(base + path);
        // The per-request store lets tests use the temporary cache without changing the client's
        // default store.
        request.cacheMode = mode;
        request.cacheStore = store;
        return request;
    }

    @Test
    public void fetchesFromNetworkThenCacheThenFallsBackWhenServerIsGone() throws Exception {
        // Cache-on-error goes to the network first and reads the stored file only when that fails.
        HttpRequest2.CacheMode mode = HttpRequest2.CacheMode.READ_CACHE_ON_ERROR;

        HttpRequest2 first = request("/feed", mode);
        assertEquals("hello \u00e9", CacheHttpClient.execute(first));
        assertEquals(HttpRequest2.ResponseSource.NETWORK, first.source);
        assertEquals(200, first.statusCode);
        assertTrue(first.cacheFile.exists());

        // The stored ETag makes the second request conditional; the 304 is served from the file.
        HttpRequest2 second = request("/feed", mode);
        assertEquals("hello \u00e9", CacheHttpClient.execute(second));
        assertEquals(HttpRequest2.ResponseSource.CACHE_304, second.source);
        assertEquals("\"v1\"", lastIfNoneMatch);
        // The cookie set by the first answer is kept and sent back.
        assertTrue(lastCookie, lastCookie.contains("sid=abc"));
        String sid = null;
        for (Cookie cookie : CacheHttpClient.getCookies("127.0.0.1")) {
            if (cookie.getName().equals("sid")) {
                sid = cookie.getValue();
            }
        }
        assertEquals("abc", sid);

        // The hit count before the cache-only request must be unchanged after it, which shows the
        // network was not used.
        int before = hits.get();
        HttpRequest2 cacheOnly = request("/feed", HttpRequest2.CacheMode.READ_CACHE_ONLY);
        assertEquals("hello \u00e9", CacheHttpClient.execute(cacheOnly));
        assertEquals(HttpRequest2.ResponseSource.CACHE, cacheOnly.source);
        assertEquals(before, hits.get());

        // With the server stopped the request cannot connect, so it falls back to the file written
        // by the first request.
        server.stop(0);
        HttpRequest2 offline = request("/feed", mode);
        assertEquals("hello \u00e9", CacheHttpClient.execute(offline));
        assertEquals(HttpRequest2.ResponseSource.CACHE_ERROR, offline.source);
    }

    @Test
    public void networkOnlyModeStoresNothingAndFailsWithoutServer() throws Exception {
        // The mode TigoApplication sets as the default.
        CacheHttpClient.setDefaultCacheMode(HttpRequest2.CacheMode.READ_NETWORK_ONLY);
        // The request below sets no mode or store, so it takes these client defaults.
        CacheHttpClient.setCacheStore(store);

        HttpRequest2 request = HttpRequest2.create(base + "/feed");
        assertEquals("hello \u00e9", CacheHttpClient.execute(request));
        assertEquals(HttpRequest2.ResponseSource.NETWORK, request.source);
        // Network-only mode writes no file, even with a store set.
        assertFalse(request.cacheFile.exists());

        server.stop(0);
        try {
            // fetch uses the default network-only mode, so with the server gone there is no cache
            // fallback and it must throw.
            CacheHttpClient.fetch(base + "/feed");
            fail("no server, no cache");
        } catch (LoadException expected) {
        }
    }

    @Test
    public void errorStatusesAndEncodings() throws Exception {
        // This local holds a mode and shadows the field only inside this method; request() still
        // passes the field's file cache.
        HttpRequest2.CacheMode store = HttpRequest2.CacheMode.READ_NETWORK_AND_STORE_CACHE;
        // 404 without a cache file is a CacheException, other errors a LoadException.
        try {
            CacheHttpClient.execute(request("/missing", store));
            fail("404");
        } catch (CacheException expected) {
        }
        try {
            CacheHttpClient.execute(request("/broken", store));
            fail("500");
        } catch (LoadException expected) {
        }

        // A gzip body is inflated, its byte order mark dropped, and the text stored for reuse.
        HttpRequest2 gzip = request("/gzip", store);
        assertEquals("{\"a\":1}", CacheHttpClient.execute(gzip));
        // Reading the same path cache-only returns the decoded text without the byte order mark,
        // which shows the text was stored after decoding.
        HttpRequest2 cached = request("/gzip", HttpRequest2.CacheMode.READ_CACHE_ONLY);
        assertEquals("{\"a\":1}", CacheHttpClient.execute(cached));

        // Cache-only mode without a file fails instead of going to the network.
        try {
            CacheHttpClient.execute(request("/feed", HttpRequest2.CacheMode.READ_CACHE_ONLY));
            fail("no cache file");
        } catch (LoadException expected) {
        }
        // Each FileCache here is new, so /feed has no file and the cache-only request fails
        // without contacting the server; the other paths do not count hits.
        assertEquals(0, hits.get());
    }
}
