/*
 * Plays content end to end. setUp starts a local backend server, registers and initialises the
 * configuration module, and gives every shadow MediaPlayer source a ten second length. Each test
 * gets a stream URL, through the backend's publish point or directly, and opens it in
 * NLVideoPlayerActivity. The first test uses the control bar, seeking and the bitrate, audio and
 * caption selectors; the second opens a stream the player fails on and checks the error text.
 * Playback and network work run off the main thread, so waitFor() idles the looper and sleeps
 * until a condition holds or ten seconds pass.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.app.template.AppHost;
import com.garlavo.app.template.R;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.media.control.activity.NLVideoPlayerActivity;
import com.garlavo.media.control.impl.CommonAudioStreamSelector;
import com.garlavo.media.control.impl.CommonBitrateSelector;
import com.garlavo.media.control.impl.CommonClosedCaptionSelector;
import com.garlavo.media.control.impl.CommonListSelector;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.response.NLSPublishPointResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Plays the streams the backend stand-in's publish point names in the player library's
 * NLVideoPlayerActivity (started with a VIEW intent of a video type), on the engine stand-in over
 * Robolectric's MediaPlayer, which stands for the device's decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlaybackTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.fromCheckout();
        backend.start(0);
        // the configuration module, as the application registers it (the player's texts come from it)
        AppModule.ModuleRegistry.register("lib.manager.configuration", new ConfigManager());
        // Called after register, so the configuration module is among the modules initialised with
        // the application.
        AppModule.ModuleRegistry.initAll(RuntimeEnvironment.getApplication());
        // the decoder: every stream's media lasts ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void freeHighlightPlaysSwitchesRenditionsAndShowsCaptions() throws Exception {
        // the publish point gives free content its stream, paid content the access error
        String url = publishPoint(PublishPointRequest.PublishPointType.VIDEO, "101");
        assertEquals(backend.getHost() + "/streams/video-101/master.m3u8", url);
        // The access error shows up as a null path, since publishPoint returns the response's
        // getPath().
        assertNull(publishPoint(PublishPointRequest.PublishPointType.GAME, "1002"));

        Activity activity = open(url);
        CommonVideoController controller = CommonVideoController.find(activity);
        // Preparation runs asynchronously, so playback is awaited before the duration (the
        // provider's 10000) is read.
        waitFor(() -> controller.isPlaying());
        assertEquals(10000, controller.getDuration());

        // pause and play from the control bar, seek
        View pause = activity.findViewById(R.id.m_pause);
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertFalse(controller.isPlaying());
        View play = activity.findViewById(R.id.m_play);
        // The play button only becomes visible after the control bar updates on the looper, so it
        // is waited for, not checked at once.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        // Seeking to 4000 while paused and then playing for 1000 ms of looper time puts the
        // position at 5000 or more. The failure message shows the actual value.
        controller.seekTo(4000);
        idle(100);
        play.performClick();
        assertTrue(controller.isPlaying());
        idle(1000);
        assertTrue(String.valueOf(controller.getCurrentPosition()), controller.getCurrentPosition() >= 5000);

        // the bitrates are the master playlist's variants (after "auto"); picking one plays it from where it was
        CommonBitrateSelector bitrates = (CommonBitrateSelector) activity.findViewById(R.id.m_bitrate_selector);
        // Four entries means "auto" plus three variants. Position 2 picks the second variant,
        // 1200000 bit/s, shown in thousands as 1200 in the title.
        ListView bitrateList = pick(bitrates, 2);
        assertEquals(4, bitrateList.getAdapter().getCount());
        // Read before the switch, so the check below shows the new rendition did not restart from
        // zero.
        long before = controller.getCurrentPosition();
        waitFor(() -> controller.getCurrentBitrate() != null);
        assertEquals(1200000, controller.getCurrentBitrate().bitrate);
        assertTrue(controller.isPlaying());
        assertTrue(controller.getCurrentPosition() >= before);
        assertEquals("1200", ((TextView) activity.findViewById(R.id.m_bitrate_title)).getText().toString());

        // the audio languages are the master's renditions
        CommonAudioStreamSelector audio = (CommonAudioStreamSelector) activity.findViewById(R.id.m_audio_selector);
        ListView audioList = pick(audio, 1);
        assertEquals(2, audioList.getAdapter().getCount());
        assertEquals("es", controller.getCurrentAudioStream().language);
        assertEquals("Espanol", ((TextView) activity.findViewById(R.id.m_audio_title)).getText().toString());

        // captions: the subtitle rendition's cues reach the caption drawer at their time
        CommonClosedCaptionSelector captions =
                (CommonClosedCaptionSelector) activity.findViewById(R.id.m_closed_caption_selector);
        pick(captions, 1);
        // The renderer is polled until its frame has rows, which happens once a cue's time is
        // reached.
        VideoClosedCaptionDrawer.CaptionRenderer render = (VideoClosedCaptionDrawer.CaptionRenderer)
                AppHost.find(activity.getWindow().getDecorView(), VideoClosedCaptionDrawer.class).getRender();
        waitFor(() -> !render.getFrame().rows.isEmpty());
        // One cue per two seconds, numbered from 1: at position 5400, 5400 / 2000 + 1 = 3, so the
        // last row must read "Caption 3 of 101".
        long second = controller.getCurrentPosition() / 2000 + 1;
        assertEquals("Caption " + second + " of 101", render.getFrame().rows.getLast().text);
    }

    @Test
    public void streamThatFailsShowsThePlayersError() throws Exception {
        Activity activity = open(backend.getHost() + "/streams/video-999/master.m3u8");
        CommonVideoController controller = CommonVideoController.find(activity);
        // A failing stream is detected by getLastError becoming non-null.
        waitFor(() -> controller.getLastError() != null);

        assertFalse(controller.isPlaying());
        TextView error = (TextView) activity.findViewById(R.id.m_error_text);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().length() > 0);
    }

    /** Starts the player as the app does: a VIEW intent of a video type; the display then gives it a surface. */
    private Activity open(String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*");
        intent.setClass(RuntimeEnvironment.getApplication(), NLVideoPlayerActivity.class);
        // setup() takes the activity through create, start and resume before returning it.
        Activity activity = Robolectric.buildActivity(NLVideoPlayerActivity.class, intent).setup().get();
        AppHost.giveSurface(activity.getWindow().getDecorView());
        return activity;
    }

    /** Opens the selector's list and clicks the item at the position; returns the list. */
    private static ListView pick(CommonListSelector selector, int position) throws Exception {
        // Each round clicks the button only when no popup is showing or the selector is unchecked,
        // so an open popup is not toggled shut. The wait ends once the list has an item at that
        // position.
        waitFor(() -> {
            if (selector.getPopupContent() == null || !selector.isChecked()) {
                selector.getButton().performClick();
            }
            return selector.getPopupContent() != null
                    && ((ListView) selector.getPopupContent()).getAdapter().getCount() > position;
        });
        ListView list = (ListView) selector.getPopupContent();
        list.performItemClick(null, position, position);
        // Lets the work posted by the selection run before the caller reads the controller.
        idle(100);
        return list;
    }

    /** Asks the backend stand-in's publish point for the content's stream, as PublishPointRequest builds it. */
    private String publishPoint(PublishPointRequest.PublishPointType type, String id) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PublishPointRequest request = new PublishPointRequest(context, type, id);
        // Only game requests get a stream type, set before validate() and buildParams().
        if (type == PublishPointRequest.PublishPointType.GAME) {
            request.setGameType(PublishPointRequest.GameStreamType.BROADCAST);
        }
        request.validate();
        StringBuilder body = new StringBuilder();
        // Builds a form body of key=value pairs joined by "&", with values URL-encoded as UTF-8;
        // for example a=1 and b="x y" give a=1&b=x+y.
        for (Map.Entry<String, String> param : request.buildParams().entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        // setDoOutput makes HttpURLConnection send a POST. The request's path is appended after
        // /nls on the backend host.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getHost() + "/nls" + request.getPath()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so a failing publish point fails the test
        // instead of being parsed.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        NLSPublishPointResponse response = new NLSPublishPointResponse();
        response.handleResponse(answer.toString("UTF-8"));
        return response.getPath();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (50 ms a step) while the engine's worker threads read from the network. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten second limit is in real time, while the looper's virtual time advances 50 ms per
        // round on its own.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            // The real sleep gives worker threads time to post their results before the condition
            // is checked again.
            Thread.sleep(10);
        }
    }
}
