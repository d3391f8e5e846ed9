package com.garlavo.app.core.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garlavo.app.template.AppHost;
import com.garlavo.app.template.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;

/**
 * QoS and GA tracking from the app's start against the backend stand-in; GA's hits are read from the Google
 * Analytics stand-in (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingUiTest {

    private AppHost host;

    @After
    public void tearDown() {
        // host stays null when AppHost.start threw, leaving nothing to stop.
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Starting the app and opening News: the QoS collector receives the first launch and the pages' start and stop
     * with their fields, and the GA tracker gets one screen view per page shown.
     */
    @Test
    public void startAndPagesReachQosAndGa() throws Exception {
        host = AppHost.start(0);
        Activity main = host.launch(null);
        host.openMenu(main);
        AppHost.click(AppHost.findText(main.findViewById(R.id.fragment_menu_master), "News"));
        // With a 2000 ms timeout this runs about 2 s after the last activity start, below the 3 s
        // quiet limit.
        host.runUntil(null, 2000);

        List<Map<String, String>> posts = host.backend.qos.posts;
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for four posts; the assert below then requires exactly four.
        while (posts.size() < 4 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // the posts go out on a thread pool: they may arrive in any order
        assertEquals(String.valueOf(posts), 4, posts.size());
        // Matches on two fields and takes the first post that has both.
        Map<String, String> launch = post("_trackType", "APP", "_trackAction", "FIRSTLAUNCH");
        assertNotNull(String.valueOf(posts), launch);
        assertEquals("garlavo", launch.get("siteID"));
        assertEquals("sports", launch.get("productID"));
        assertEquals("60", launch.get("updateInterval"));
        assertNotNull(launch.get("_sessionID"));
        // Every page post must share the launch's session id.
        String[][] pages = {{"START", "HOME"}, {"STOP", "HOME"}, {"START", "NEWS"}};
        for (String[] page : pages) {
            Map<String, String> post = post("_trackAction", page[0], "pageName", page[1]);
            assertNotNull(page[0] + " " + page[1] + " in " + posts, post);
            assertEquals("PAGE", post.get("_trackType"));
            assertEquals(launch.get("_sessionID"), post.get("_sessionID"));
        }
        // Only a page's STOP carries the view duration.
        assertNotNull(post("_trackAction", "STOP", "pageName", "HOME").get("_pageViewDuration"));

        List<Map<String, String>> hits = hits();
        // Unlike the QoS posts, GA hits are checked in order: HOME before NEWS.
        assertEquals(String.valueOf(hits), 2, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("HOME", hits.get(0).get("&cd"));
        assertEquals("NEWS", hits.get(1).get("&cd"));
    }

    /**
     * Home -> the free live game plays: the QoS collector receives the video's start, metadata and heartbeat with
     * the game's fields, and the GA tracker gets the game's start and progress events.
     */
    @Test
    public void playingAGameReachesQosAndGa() throws Exception {
        // Robolectric's MediaPlayer stands for the device's decoder: each stream lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        host = AppHost.start(0);
        host.playGame(host.launch(null), "South United");
        long end = System.currentTimeMillis() + 10000;
        // Keeps the app running until both the video START and a heartbeat have been posted, or 10
        // s pass.
        while ((post("_mediaAction", "HEARTBEAT", "_mediaType", "TEAMGAME") == null
                || post("_trackType", "VIDEO", "_trackAction", "START") == null) && System.currentTimeMillis() < end) {
            host.runUntil(null, 100);
        }

        // the posts go out on a thread pool: they may arrive in any order
        Map<String, String> start = post("_trackType", "VIDEO", "_trackAction", "START");
        assertNotNull(String.valueOf(host.backend.qos.posts), start);
        assertEquals("1001", start.get("id"));
        assertEquals("TEAMGAME", start.get("_mediaType"));
        assertEquals("North City", start.get("homeTeamName"));
        assertEquals("South United", start.get("awayTeamName"));
        // The stream URL is built on the host of the server this test started.
        assertEquals(host.backend.getHost() + "/streams/game-1001/master.m3u8", start.get("_streamURL"));
        // MediaInfo(10000, 100) set a 10000 ms duration; the length is posted in seconds: 10000 /
        // 1000 = "10".
        assertEquals("10", start.get("_streamLength"));
        Map<String, String> heartbeat = post("_mediaAction", "HEARTBEAT", "_mediaType", "TEAMGAME");
        assertNotNull(String.valueOf(host.backend.qos.posts), heartbeat);
        // The heartbeat belongs to the same view as the start.
        assertEquals(start.get("_viewID"), heartbeat.get("_viewID"));
        assertEquals("1001", heartbeat.get("id"));

        Map<String, String> gameStart = hit("&ec", "TEAMGAME");
        assertNotNull(String.valueOf(hits()), gameStart);
        assertEquals("event", gameStart.get("&t"));
        assertEquals("START", gameStart.get("&ea"));
        // The GA event's label is the game id.
        assertEquals("1001", gameStart.get("&el"));
    }

    /**
     * The store's install referrer broadcast comes before the first start; starting the app then makes both
     * attribution calls (AdWords conversion, MobileAppTracker session) with that referrer.
     */
    @Test
    public void installReferrerReachesTheAttributionCalls() throws Exception {
        host = AppHost.start(0);
        Context app = RuntimeEnvironment.getApplication();
        // Sent before the first launch, as the store does; the idle below delivers it to the app's
        // receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=launch"));
        shadowOf(Looper.getMainLooper()).idle();
        host.launch(null);

        // log() joins every message under the tag, so each fragment may sit in any one of them.
        String session = log("MobileAppTracker");
        assertTrue(session, session.contains("session 1 advertiser=100000 key=true"));
        assertTrue(session, session.contains("referrer=utm_source=store&utm_campaign=launch"));
        String conversion = log("GoogleConversionReporter");
        assertTrue(conversion, conversion.contains("conversion 900000000 label=install value=0.00 count=1"));
        assertTrue(conversion, conversion.contains("referrer=utm_source=store&utm_campaign=launch"));
    }

    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The first post received with both fields. */
    private Map<String, String> post(String key, String value, String key2, String value2) {
        for (Map<String, String> post : host.backend.qos.posts) {
            // A post lacking either field gives null from get and does not match.
            if (value.equals(post.get(key)) && value2.equals(post.get(key2))) {
                return post;
            }
        }
        return null;
    }

    private static List<Map<String, String>> hits() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).hits;
    }

    private static Map<String, String> hit(String key, String value) {
        for (Map<String, String> hit : hits()) {
            if (value.equals(hit.get(key))) {
                return hit;
            }
        }
        return null;
    }
}
