/*
 * Drives MediaPlayerManager through a playback cycle over Robolectric's shadow MediaPlayer,
 * recording each listener callback as a string so tests can compare exact call order. open() wires
 * the playback, prepared and error listeners before calling start(). runFor() advances the paused
 * main looper's virtual clock, which is what lets the shadow player prepare, play, seek and raise
 * scheduled errors. Media for a URL must be registered with addMediaInfo before open() is called,
 * or the shadow player has nothing to play.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a stream through MediaPlayerManager on the engine stand-in, with Robolectric's
 * MediaPlayer as the decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerManagerTest {

    /**
     * Shared by every listener of one test; JUnit builds a new test instance per test method, so
     * each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private MediaPlayerManager open(String url) {
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayerManager manager = MediaPlayerManager.createAudio(context);
        manager.setPlaybackListener(new PlayerControl.ListenerProxy() {
            @Override
            public void onMediaRequestReady(MediaRequest request) {
                events.add("ready " + request.getUri());
            }

            @Override
            public void onPlay(boolean byUser) {
                events.add("play " + byUser);
            }

            @Override
            public void onPause(boolean byUser) {
                events.add("pause " + byUser);
            }

            @Override
            public void onSeek(long position) {
                events.add("seek " + position);
            }

            @Override
            public void onSeekCompleted() {
                events.add("seek completed");
            }

            @Override
            public void onClosed(boolean notify) {
                events.add("closed");
            }
        });
        manager.setOnPreparedListener(new PlayerControl.PreparedListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }
        });
        manager.setOnErrorListener(new PlayerControl.ErrorListener() {
            @Override
            public void onError(CharSequence message) {
                events.add("error");
            }
        });
        manager.start(new MediaRequest(url));
        return manager;
    }

    private static void runFor(long millis) {
        // Nothing the shadow player schedules happens until the looper is idled here for that many
        // virtual milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void preparePlayPauseSeekReachTheListeners() {
        String url = "http://localhost/vod/highlight.mp4";
        // 120000 ms of media with a 50 ms preparation delay, so the 100 ms run below is long
        // enough for preparation to finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 50));

        MediaPlayerManager manager = open(url);
        // Preparation has not run yet because the looper has not advanced since start().
        assertFalse(manager.isPlaying());
        runFor(100);

        // start() asks for playback, so the prepared player starts by itself
        assertEquals("[ready " + url + ", prepared, play false]", events.toString());
        assertTrue(manager.isPlaying());
        assertFalse(manager.isLive());
        assertEquals(120000, manager.getDuration());

        manager.pause();
        assertFalse(manager.isPlaying());

        // The seek only completes once the looper runs, so the position is read after runFor(10).
        manager.seekTo(30000);
        runFor(10);
        assertEquals(30000, manager.getCurrentPosition());

        manager.play();
        runFor(1000);
        assertTrue(manager.isPlaying());
        // byUser is false for the automatic start after preparation and true for the explicit
        // pause() and play() calls.
        assertEquals("[ready " + url + ", prepared, play false, pause true, seek 30000, seek completed, play true]",
                events.toString());
        // Playing 1000 ms from 30000 should reach at least 31000; a lower bound is checked rather
        // than an exact position.
        assertTrue(manager.getCurrentPosition() >= 31000);
    }

    @Test
    public void engineErrorReachesTheErrorListenerAndClosesTheMedia() {
        String url = "http://localhost/live/broken.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 10);
        // Schedules an error with what 1 and extra -1004 at 2000 ms into playback; the 5000 ms run
        // below passes that point.
        info.scheduleErrorAtOffset(2000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);

        MediaPlayerManager manager = open(url);
        runFor(5000);

        assertTrue(events.toString(), events.contains("error"));
        assertTrue(events.contains("closed"));
        // The stored error carries the same what and extra values that were scheduled.
        PlayerError error = manager.getLastError();
        assertNotNull(error);
        assertEquals(1, error.what);
        assertEquals(-1004, error.extra);
        assertFalse(manager.isPlaying());
    }
}
