package com.garlavo.android.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.garlavo.android.chromecast.session.CastPlayer;
import com.garlavo.android.chromecast.session.DefaultCastProvider;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.android.chromecast.ui.activity.QueueListViewActivity;
import com.garlavo.android.chromecast.util.CastUtils;
import com.garlavo.media.control.PlayerPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import castreceiver.CastReceiverDevice;

/**
 * A cast session with the stand-in receiver through NLCastManager: selecting the
 * route connects, the player plugin loads and controls media on the receiver, the queue lists the
 * receiver's items, disconnecting ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NLCastManagerTest {
    /**
     * The receiver application id; the device, the configuration and every provider use the same
     * one, so the route matches.
     */
    private static final String APP_ID = "4F8B3483";

    /**
     * Listener callbacks in the order they arrived, read by the assertions.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Static because Robolectric creates the activities, and they can reach the manager only this
     * way.
     */
    static NLCastManager castManager;

    /** The app's queue list, as an app names it for its cast manager. */
    public static class QueueActivity extends QueueListViewActivity {
        @Override
        protected NLCastManager getCastManager() {
            return castManager;
        }
    }

    /** The app's controller activity, as an app names it for its cast manager. */
    public static class ControllerActivity extends NLVideoCastControllerActivity {
        @Override
        protected NLCastManager getCastManager() {
            return castManager;
        }
    }

    /**
     * Each call builds a fresh provider for one video, all under the same application id.
     */
    private static DefaultCastProvider video(final String contentId, final String title) {
        return new DefaultCastProvider() {
            @Override
            public String getContentId() {
                return contentId;
            }

            @Override
            public String getName() {
                return title;
            }

            @Override
            public String getApplicationId() {
                return APP_ID;
            }

            @Override
            public String getDeviceId() {
                // The receiver reports this id back, and isConnectedToDevice compares it with the
                // phone's own id.
                return CastUtils.getDeviceId(RuntimeEnvironment.getApplication());
            }

            @Override
            public String getContentType() {
                return "application/x-mpegurl";
            }
        };
    }

    private final PlayerPlugin.PlaybackSession.SessionListener listener = new PlayerPlugin.PlaybackSession.SessionListener() {
        @Override
        public void onPrepared(PlayerPlugin.PlaybackSession session) {
            events.add("prepared");
        }

        // Buffering, size and seek callbacks are not recorded, so they cannot change the counts
        // below.
        @Override
        public void onBufferingChanged(PlayerPlugin.PlaybackSession session, boolean buffering) {
        }

        @Override
        public void onVideoSizeChanged(PlayerPlugin.PlaybackSession session, int newWidth, int newHeight) {
        }

        @Override
        public void onError(PlayerPlugin.PlaybackSession session, int what, int extra, String errorTextName) {
            // The error code and text are what the no-session case checks.
            events.add("error " + extra + " " + errorTextName);
        }

        @Override
        public void onSeekCompleted(PlayerPlugin.PlaybackSession session) {
        }

        @Override
        public void onPlayStateChanged(PlayerPlugin.PlaybackSession session) {
            events.add("playState");
        }

        @Override
        public void onCompleted(PlayerPlugin.PlaybackSession session) {
            events.add("completed");
        }
    };

    @Test
    public void castSessionMovesPlaybackToTheReceiverAndBack() {
        Context context = RuntimeEnvironment.getApplication();
        // The receiver runs the same application id the manager is configured with.
        CastReceiverDevice device = CastReceiverDevice.switchOn(context, "Living Room", APP_ID);

        // The subclass names the controller activity the manager opens.
        castManager = new NLCastManager() {
            @Override
            protected Class<? extends NLVideoCastControllerActivity> getTargetActivityClass() {
                return ControllerActivity.class;
            }
        };
        castManager.initialize(context, new NLCastConfiguration.Builder(APP_ID, true).build());
        CastMediaConnection connection = castManager.getMediaConnection();
        assertFalse(castManager.isConnected());
        assertFalse(connection.isEnabled());

        // selecting the receiver's route opens the session and enables the player plugin
        MediaRouter.getInstance(context).selectRoute(device.getRoute());
        assertTrue(castManager.isConnected());
        assertTrue(connection.isEnabled());
        RemoteMediaPlayer remote = castManager.getRemoteMediaPlayer();
        // The very same instance, not a copy: the manager drives the device's player.
        assertTrue(remote == device.getMediaPlayer());

        // the player's session loads the video on the receiver
        CastPlayer player = connection.createPlaybackController(video("game-1", "First game"));
        player.setListener(listener);
        player.prepare();
        // prepared arrives during prepare(), without idling the looper.
        assertTrue(events.contains("prepared"));
        assertEquals("game-1", remote.getMediaInfo().getContentId());
        // Loading also starts playback on the receiver.
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, remote.getMediaStatus().getPlayerState());
        // the receiver reports this phone's device id back: the session is this phone's
        assertTrue(castManager.isConnectedToDevice(context));

        // pause, play and seek reach the receiver; its status updates reach the session
        events.clear();
        // The counts below start from here.
        player.pause();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, remote.getMediaStatus().getPlayerState());
        assertTrue(player.isPaused());
        // One playState event per actual change of state.
        assertEquals(1, count("playState"));
        player.start();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, remote.getMediaStatus().getPlayerState());
        assertTrue(player.isPlaying());
        assertEquals(2, count("playState"));
        // a status that changes nothing isn't passed on, and nothing completes while the receiver plays
        remote.requestStatus(castManager.getApiClient());
        assertEquals(2, count("playState"));
        assertEquals(0, count("completed"));
        player.pause();
        // Seeks while paused; the position is read back from both the session and the receiver.
        player.seekTo(42000);
        assertEquals(42000, player.getCurrentPosition());
        assertEquals(42000, remote.getMediaStatus().getStreamPosition());

        // queue: a second video goes to the end of the receiver's queue
        assertTrue(castManager.addToQueue(video("game-2", "Second game")));
        // game-1 plus the added item.
        assertEquals(2, castManager.getQueueSize());
        List<MediaQueueItem> queue = castManager.getQueueItems();
        assertEquals("game-1", queue.get(0).getMedia().getContentId());
        assertEquals("game-2", queue.get(1).getMedia().getContentId());
        // with a queue on the receiver, "play next" is refused
        assertFalse(castManager.playNext(video("game-3", "Third game")));

        // the queue list shows the receiver's items, the playing one marked
        QueueActivity queueList = Robolectric.buildActivity(QueueActivity.class).setup().get();
        // The marker sits on the second item, and the controller below shows the same title: after
        // the add, the receiver plays game-2.
        assertEquals(Arrays.asList("First game", "\u25B6 Second game"), queueList.getListedTitles());

        // the controller activity shows what plays on the receiver and controls it
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        // A session with media keeps the controller open.
        assertFalse(controller.isFinishing());
        assertEquals("Second game", controller.getTitleText().toString());
        assertEquals("Pause", controller.getPlayPauseText().toString());
        // The button read Pause because the receiver was playing, so toggling pauses it.
        controller.togglePlayback();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, remote.getMediaStatus().getPlayerState());
        assertEquals("Play", controller.getPlayPauseText().toString());
        controller.seek(7000);
        // Read right after the seek, with playback paused.
        assertEquals(7000, remote.getApproximateStreamPosition());

        // disconnecting ends the session: the plugin is disabled, playback is back on the phone
        MediaRouter.getInstance(context).unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        assertFalse(castManager.isConnected());
        assertFalse(connection.isEnabled());
        assertNull(castManager.getRemoteMediaPlayer());
        // The receiver's side sees the session end as well.
        assertFalse(device.hasSession());
        assertEquals(0, castManager.getQueueSize());
        // Queue requests fail once the session is gone.
        assertFalse(castManager.addToQueue(video("game-4", "Fourth game")));
        // Selection falls back to the phone's default route.
        assertTrue(MediaRouter.getInstance(context).getSelectedRoute().isDefault());
        // Both open activities close with the session.
        assertTrue(controller.isFinishing());
        assertTrue(queueList.isFinishing());
    }

    @Test
    public void requestsWithoutAReceiverSessionFail() {
        Context context = RuntimeEnvironment.getApplication();
        castManager = new NLCastManager() {
            @Override
            protected Class<? extends NLVideoCastControllerActivity> getTargetActivityClass() {
                return ControllerActivity.class;
            }
        };
        castManager.initialize(context, new NLCastConfiguration.Builder(APP_ID, true).build());

        // a route of the application that no receiver answers does not connect
        MediaRouter router = MediaRouter.getInstance(context);
        // Published under the app's cast category, so the manager takes it for its own route, but
        // nothing answers on it.
        MediaRouter.RouteInfo silent = router.publishRoute("silent", "Switched-off TV",
                CastMediaControlIntent.categoryForCast(APP_ID), null);
        router.selectRoute(silent);
        assertFalse(castManager.isConnected());
        assertFalse(castManager.getMediaConnection().isEnabled());

        // no session: queue requests fail, the player session reports the missing session
        assertFalse(castManager.addToQueue(video("game-1", "First game")));
        // A null provider is refused rather than thrown on.
        assertFalse(castManager.addToQueue(null));
        assertEquals(0, castManager.getQueueSize());
        // Stopping with no session must not throw.
        castManager.stopCasting();
        CastPlayer player = castManager.getMediaConnection().createPlaybackController(video("game-1", "First game"));
        player.setListener(listener);
        player.prepare();
        // The error arrives through the main looper; idling delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the error: prepared is never reported without a session.
        assertEquals(Arrays.asList("error 2 no current media session"), events);

        // the controller activity closes when there is nothing to control
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        assertTrue(controller.isFinishing());

        // MediaRouter is shared, so the route is unselected and removed to return to the default
        // state.
        router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        router.removeRoute(silent);
    }

    /**
     * Counts exact matches only; "error ..." entries never match a plain event name.
     */
    private int count(String event) {
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }
}
