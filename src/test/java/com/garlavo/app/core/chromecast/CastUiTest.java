package com.garlavo.app.core.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.garlavo.app.core.ui.widget.media.NMTVideoController;
import com.garlavo.app.template.AppHost;
import com.garlavo.app.template.R;
import com.google.android.gms.cast.MediaStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;


import castreceiver.CastReceiverDevice;
import castreceiver.ReceiverMediaPlayer;

/**
 * Casting from the player, as the user does it: the cast button in the player picks the receiver, the controller
 * screen shows and controls what plays there, its queue lists the receiver's items, disconnecting plays on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CastUiTest {
    private AppHost host;
    private CastReceiverDevice device;

    @After
    public void tearDown() {
        // Both are null-checked because the test may fail before setting them; the receiver is
        // switched off before the host stops.
        if (device != null) device.switchOff(RuntimeEnvironment.getApplication());
        if (host != null) host.stop();
    }

    @Test
    public void castFromThePlayerAndBack() throws Exception {
        // Every source reports a 600000 ms (ten-minute) duration and takes 100 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
        host = AppHost.start(0);
        device = CastReceiverDevice.switchOn(RuntimeEnvironment.getApplication(), "Living Room", "4F8B3483");
        Activity player = host.playGame(host.launch(null), "South United");
        NMTVideoController video = (NMTVideoController) player.findViewById(R.id.video_controller);
        AppHost.waitFor(video::isPlaying);
        // Before casting, playback is local and the media connection is off.
        assertFalse(video.isMediaConnectionEnabled());

        // the player's cast button lists the receiver; picking it moves playback there
        View castButton = AppHost.find(player.findViewById(R.id.m_cast_panel), MediaRouteButton.class);
        AppHost.click(castButton);
        pick((AlertDialog) host.dialog(), "Living Room");
        ReceiverMediaPlayer receiver = device.getMediaPlayer();
        AppHost.waitFor(() -> receiver.getMediaInfo() != null);
        assertEquals("1001", receiver.getMediaInfo().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver.getMediaStatus().getPlayerState());
        assertTrue(video.isMediaConnectionEnabled());
        // After casting, the player stays on top; no controller screen opens by itself.
        host.runUntil(null, 1000);
        assertTrue(String.valueOf(host.top()), host.top() == player);

        // the cast button now shows what plays there; its picture opens the controller screen
        AppHost.click(castButton);
        String dialog = host.screenText(player);
        assertTrue(dialog, dialog.contains("North City V South United\nCasting to Living Room\n"));
        AppHost.click(host.dialog().findViewById(R.id.iconView));
        Activity controller = host.runUntil(NMTVideoCastControllerActivity.class, 5000);
        assertTrue(String.valueOf(controller), controller instanceof NMTVideoCastControllerActivity);
        assertEquals("North City V South United\nPause\nDisconnect\nGarlavo Sports\n", host.screenText(controller));
        assertEquals(10000, AppHost.find(controller.getWindow().getDecorView(), android.widget.SeekBar.class).getMax());
        // pausing there pauses the receiver, and the phone's player follows
        AppHost.click(AppHost.findText(controller.getWindow().getDecorView(), "Pause"));
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, receiver.getMediaStatus().getPlayerState());
        assertFalse(video.isPlaying());
        // Once paused, the button reads Play; clicking it resumes both the receiver and the
        // phone's player.
        AppHost.click(AppHost.findText(controller.getWindow().getDecorView(), "Play"));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiver.getMediaStatus().getPlayerState());
        assertTrue(video.isPlaying());

        // its action bar has the Cast item and opens the receiver's queue, the playing item marked
        Menu menu = ((Toolbar) controller.findViewById(R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.media_route_menu_item));
        assertTrue(menu.performIdentifierAction(R.id.action_show_queue, 0));
        Activity queue = host.runUntil(NMTVideoCastQueueListActivity.class, 5000);
        assertTrue(String.valueOf(queue), queue instanceof NMTVideoCastQueueListActivity);
        assertEquals("\u25B6 North City V South United\n", host.screenText(queue));
        // Closed before disconnecting, because the check after it expects the player, not the
        // queue, on top.
        queue.finish();

        // disconnecting there ends the session: the phone plays the video again
        AppHost.click(AppHost.findText(controller.getWindow().getDecorView(), "Disconnect"));
        host.runUntil(null, 1000);
        assertTrue(String.valueOf(host.top()), host.top() == player);
        assertFalse(device.hasSession());
        assertFalse(video.isMediaConnectionEnabled());
        // Local playback does not resume at once, so this waits for it.
        AppHost.waitFor(video::isPlaying);
    }

    /** Picks the item of the dialog's list that shows the text, as a tap on it does. */
    private static void pick(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their String.valueOf.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // getChildAt counts visible children, so this finds the right view only while the
                // list is not scrolled.
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                // Idling the main looper runs the click's posted work before pick returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(text + " isn't listed");
    }
}
