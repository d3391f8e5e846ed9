/*
 * Drives QosTracker end to end against an in-process HttpServer on a free loopback port, so each
 * form post it sends can be decoded and inspected. The handler runs on server threads and hands
 * each parsed POST body to a blocking queue, which the test thread drains with a timeout;
 * User-Agent headers are kept alongside. Every test first takes the launch post sent when the
 * tracker is built, then checks the posts its own events cause.
 */
package com.garlavo.android.tracking.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.core.params.event.PageTrack;
import com.garlavo.android.tracking.core.params.event.TrackEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * QosTracker runs each event through js/qos.js and QosHttpClient posts the fields to the QoS
 * server, here a local HTTP server that records the form posts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QosTrackerTest {

    private HttpServer server;
    /**
     * Filled on server threads and drained by the test thread; the blocking poll is what lets a
     * test wait for an asynchronous post.
     */
    private final BlockingQueue<Map<String, List<String>>> posts = new LinkedBlockingQueue<>();
    /**
     * Every request's User-Agent, POST or not, in arrival order, guarded by its own lock in the
     * handler.
     */
    private final List<String> userAgents = new ArrayList<>();
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port and backlog 0 asks for the default, so tests
        // never clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qos", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                synchronized (userAgents) {
                    userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
                }
                // The length 2 matches the two bytes of "OK" written next.
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("OK".getBytes("UTF-8"));
                exchange.close();
                // The form is queued after the exchange is closed and only for POST, so other
                // requests record a User-Agent but never show up as posts.
                if ("POST".equals(exchange.getRequestMethod())) {
                    posts.add(parseForm(body));
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/qos";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void eventsArriveAtTheQosServerWithTheirFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QosTracker tracker = new QosTracker.Builder(context)
                .setServerUrl(url)
                .setSiteId("site-1")
                .setProductId("tigo")
                .setUpdateInterval(60000)
                .build();

        // The first launch is reported as soon as the tracker is built.
        Map<String, List<String>> launch = nextPost();
        assertEquals("APP", first(launch, "_trackType"));
        assertEquals("FIRSTLAUNCH", first(launch, "_trackAction"));
        assertEquals("site-1", first(launch, "siteID"));
        assertEquals("tigo", first(launch, "productID"));
        // The builder took 60000 and the post carries "60", a value a thousand times smaller.
        assertEquals("60", first(launch, "updateInterval"));
        assertNotNull(first(launch, "_sessionID"));
        assertNotNull(first(launch, "_networkType"));
        String agent = System.getProperty("http.agent");
        // Compared with the first recorded request, which is the launch post; when http.agent is
        // null or empty, TextUtils.isEmpty makes "Android" the expected header.
        assertEquals(TextUtils.isEmpty(agent) ? "Android" : agent, userAgents.get(0));

        TrackingManager.getInstance().addTracker(tracker);

        // A page start goes out with its fields; a value holding '|' becomes repeated fields.
        TrackingManager.getInstance().track(PageTrack.create("NEWS", "START", "HOME").put("teams", "Lions|Tigers"));
        Map<String, List<String>> start = nextPost();
        assertEquals("PAGE", first(start, "_trackType"));
        assertEquals("START", first(start, "_trackAction"));
        assertEquals("HOME", first(start, "pageName"));
        // parseForm gathers repeated keys into one list in body order, which is how "Lions|Tigers"
        // shows up as two teams values.
        assertEquals(Arrays.asList("Lions", "Tigers"), start.get("teams"));
        assertNull(start.get("_pageViewDuration"));

        // Its stop carries how long the page was open.
        TrackingManager.getInstance().track(PageTrack.create("NEWS", "STOP", "HOME"));
        Map<String, List<String>> stop = nextPost();
        assertEquals("STOP", first(stop, "_trackAction"));
        assertEquals("HOME", first(stop, "pageName"));
        assertNotNull(first(stop, "_pageViewDuration"));
    }

    @Test
    public void userIdIsEncodedAndUntypedEventsAreNotSent() throws Exception {
        QosTracker tracker = new QosTracker.Builder(RuntimeEnvironment.getApplication())
                .setServerUrl(url)
                .setSiteId("site-1")
                .build();
        // Consumes the launch post sent at build time so the next poll sees the login post.
        nextPost();

        // An event without a type is flagged by the script and dropped.
        tracker.setParams(new TrackingParams().put("userId", "ab"));

        // Each character becomes the hex of (code - 13 + i + i % 3): 'a' -> 54, 'b' -> 57.
        TrackEvent login = new TrackEvent("USER", "LOGIN");
        login.put("userId", "ab");
        tracker.setParams(login);

        Map<String, List<String>> post = nextPost();
        assertEquals("LOGIN", first(post, "_trackAction"));
        // 'a' is 97 - 13 + 0 + 0 = 84, hex 54, and 'b' is 98 - 13 + 1 + 1 = 87, hex 57, joined
        // with '-'.
        assertEquals("54-57", first(post, "userId"));
        // Nothing more arrives within half a second, which shows the untyped event set earlier was
        // never posted.
        assertNull(posts.poll(500, TimeUnit.MILLISECONDS));
    }

    private Map<String, List<String>> nextPost() throws InterruptedException {
        // Waits up to ten seconds for the handler to queue a post; on timeout poll returns null
        // and the assertion fails with the message below.
        Map<String, List<String>> post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no QoS post arrived", post);
        return post;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        // A key absent from the form gives null, which lets tests assert that a field was not
        // sent.
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parseForm(String body) throws IOException {
        Map<String, List<String>> form = new HashMap<>();
        // Splitting an empty body yields one empty string, which the check below skips.
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // The first '=' splits key from value, so a value holding '=' survives; both halves
            // are URL-decoded as UTF-8.
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = form.get(key);
            if (values == null) {
                values = new ArrayList<>();
                form.put(key, values);
            }
            values.add(value);
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
