/*
 * Plays a pre-roll ad ahead of content. A local HttpServer serves two VAST documents, one with a
 * single linear ad and one with none. adViewFor() installs a configuration whose pre-roll service
 * points at the chosen document, then builds the TigoDcAdView. play() attaches that view as the
 * manager's playlist, starts the content and records ad and content callbacks in order. The ad
 * loader answers from another thread, so await() alternates idling the main looper with real
 * sleeps until the expected event appears.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.app.template.assist.TigoDcAdView;
import com.garlavo.engine.application.config2.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A game's pre-roll: MediaPlayerManager hands the prepared content to TigoDcAdView, whose IMA loader
 * fetches the VAST tag of "nl.service.ad.preroll.doubleclick" from a local server; the content plays
 * once the ad has completed, or at once when the tag brings no ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrerollAdTest.TestApplication.class)
public class PrerollAdTest {

    /** The engine's application, without an HTTP client. */
    public static class TestApplication extends BaseApplication {
        /**
         * Overridden with an empty body, so BaseApplication's own network setup is not run in
         * these tests.
         */
        @Override
        protected void initNetwork() {
        }
    }

    /**
     * Only this URL is registered with the shadow MediaPlayer; the ad URL is only compared with
     * the path given to the ad view's VideoView.
     */
    private static final String CONTENT = "http://127.0.0.1/vod/game.mp4";
    private static final String AD_MEDIA = "http://127.0.0.1/ads/spot.mp4";

    private final List<String> events = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which adViewFor reads back through
        // getAddress(). A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The media URL sits in CDATA with spaces around it, so asserting that the view's path
        // equals AD_MEDIA also checks that those spaces are trimmed.
        serve("/preroll.xml", "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear>"
                + "<Duration>00:00:15</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">"
                + "<![CDATA[ " + AD_MEDIA + " ]]></MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>");
        serve("/empty.xml", "<VAST version=\"3.0\"/>");
        server.start();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CONTENT), new ShadowMediaPlayer.MediaInfo(600000, 50));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, String body) {
        // Encoded once; every request gets the same bytes, with their length sent as a fixed
        // Content-Length.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private TigoDcAdView adViewFor(String tagPath) throws Exception {
        String feed = "{\"base\":{\"services\":[{\"nlid\":\"nl.service.ad.preroll.doubleclick\",\"params\":{"
                + "\"tag\":\"http://127.0.0.1:" + server.getAddress().getPort() + tagPath + "\",\"ppid\":\"user-1\"}}]}}";
        // setConfiguration is called before load(). The loader's resulting configuration and
        // source are then installed in the ConfigManager singleton, and only after that is the ad
        // view built.
        ConfigManager.FeedTestingLoader loader = new ConfigManager.FeedTestingLoader(
                ConfigManager.ConfigAccess.getDefaultString("dynamic_configuration_feed"));
        loader.setConfiguration(new JsonConfigLoader(feed, ConfigManager.ConfigAccess.getValueFactory()).load());
        loader.load();
        ConfigManager.getInstance().setConfiguration(loader.getConfiguration(), loader.getConfigurationSource());
        return new TigoDcAdView(RuntimeEnvironment.getApplication());
    }

    private MediaPlayerManager play(TigoDcAdView adView) {
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayerManager manager = MediaPlayerManager.createAudio(context);
        manager.setPlaybackListener(new PlayerControl.ListenerProxy() {
            // The labels differ from the callback names: onAdCompleted is logged as "ad playing",
            // the event the first test waits for before inspecting the ad player.
            @Override
            public void onAdStarted(Playlist playlist) {
                events.add("ad requested");
            }

            @Override
            public void onAdCompleted(Playlist playlist) {
                events.add("ad playing");
            }

            @Override
            public void onAdEnded(Playlist playlist) {
                events.add("ad ended");
            }

            @Override
            public void onPlay(boolean byUser) {
                events.add("content play");
            }
        });
        // Set before start(); the first test expects the content to stay paused while the ad
        // plays.
        manager.setPlaylist(adView);
        manager.start(new MediaRequest(CONTENT));
        return manager;
    }

    /** Runs the main looper until the event arrives (the ad loader answers from its own thread). */
    private void await(String event) throws InterruptedException {
        // At most 500 rounds of 10 ms looper time plus a 10 ms real sleep, roughly five seconds
        // before the assertion fails. The sleep gives the loader's thread time to post its answer.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void contentStartsWhenThePrerollCompletes() throws Exception {
        TigoDcAdView adView = adViewFor("/preroll.xml");
        MediaPlayerManager manager = play(adView);

        await("ad playing");
        // the ad's media plays in the ad view's player while the prepared content waits
        assertEquals(AD_MEDIA, shadowOf(adView.videoView).getVideoPath());
        assertTrue(adView.videoView.isPlaying());
        assertEquals("[ad requested, ad playing]", events.toString());
        assertFalse(manager.isPlaying());

        // Calls the completion listener the ad view registered on its VideoView, as if the ad
        // media had finished.
        shadowOf(adView.videoView).getOnCompletionListener().onCompletion(null);
        await("content play");
        assertEquals("[ad requested, ad playing, ad ended, content play]", events.toString());
        assertTrue(manager.isPlaying());
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void contentStartsAtOnceWhenTheTagHasNoAd() throws Exception {
        TigoDcAdView adView = adViewFor("/empty.xml");
        MediaPlayerManager manager = play(adView);

        await("content play");
        // With no ad, "ad ended" follows "ad requested" directly and "ad playing" never occurs; no
        // video path is ever set.
        assertEquals("[ad requested, ad ended, content play]", events.toString());
        assertNull(shadowOf(adView.videoView).getVideoPath());
        assertTrue(manager.isPlaying());
    }
}
