package com.garlavo.app.template.ui.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.app.template.AppHost;
import com.garlavo.app.template.R;
import com.garlavo.app.template.assist.TigoDcAdView;
import com.garlavo.media.control.VideoClosedCaptionDrawer;
import com.garlavo.media.control.impl.CommonListSelector;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Plays from the app's start: Home -> tap a free game -> VideoPlayerActivity (VideoPlayerFragment, PptLoader, the
 * backend stand-in's publish point, NMTVideoController on the engine stand-in over Robolectric's MediaPlayer, which
 * stands for the device's decoder: each stream lasts ten seconds), with the game's pre-roll from the backend
 * stand-in's ad tag, and Highlights -> program -> its inline player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerUiTest {

    private AppHost host;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
    }

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void freeGamePlaysPausesSeeksAndSwitchesRenditions() throws Exception {
        Activity player = openGame();
        CommonVideoController controller = CommonVideoController.find(player);
        AppHost.waitFor(controller::isPlaying);
        assertEquals(10000, controller.getDuration());

        // pause and play from the control bar, seek
        View pause = player.findViewById(R.id.m_pause);
        View play = player.findViewById(R.id.m_play);
        AppHost.waitFor(() -> pause.getVisibility() == View.VISIBLE);
        pause.performClick();
        AppHost.waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertFalse(controller.isPlaying());
        // drag the seek bar's thumb to 40%
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.m_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getMax() * 4 / 10);
        drag.onStopTrackingTouch(seekBar);
        AppHost.waitFor(() -> controller.getCurrentPosition() == 4000);
        play.performClick();
        assertTrue(controller.isPlaying());
        idle(1000);
        assertTrue(String.valueOf(controller.getCurrentPosition()), controller.getCurrentPosition() >= 5000);

        // the bitrate, audio language and caption selectors of the player's control bar
        pick(player, R.id.m_bitrate_selector, 2);
        AppHost.waitFor(() -> controller.getCurrentBitrate() != null && controller.getCurrentBitrate().bitrate == 1200000);
        assertEquals("1200", text(player, R.id.m_bitrate_title));
        pick(player, R.id.m_audio_selector, 1);
        assertEquals("es", controller.getCurrentAudioStream().language);
        assertEquals("Espanol", text(player, R.id.m_audio_title));
        pick(player, R.id.m_closed_caption_selector, 1);
        // the caption drawer's renderer (package-private getter) holds the cues shown now
        VideoClosedCaptionDrawer.CaptionRenderer render = org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                AppHost.find(player.getWindow().getDecorView(), VideoClosedCaptionDrawer.class), "getRender");
        AppHost.waitFor(() -> !render.getFrame().rows.isEmpty());
        assertTrue(render.getFrame().rows.getLast().text, render.getFrame().rows.getLast().text.endsWith(" of 1001"));
        assertTrue(controller.isPlaying());
    }

    @Test
    public void streamThatFailsShowsThePlayersError() throws Exception {
        // the decoder fails two seconds into the game's stream
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 100);
            info.scheduleErrorAtOffset(2000, 1, -1004);
            return info;
        });
        Activity player = openGame();
        CommonVideoController controller = CommonVideoController.find(player);
        TextView error = (TextView) player.findViewById(R.id.m_error_text);
        AppHost.waitFor(() -> controller.getLastError() != null && error.getVisibility() == View.VISIBLE);
        assertFalse(controller.isPlaying());
        assertEquals("The video can't be played.", error.getText().toString());
    }

    @Test
    public void gamePrerollPlaysBeforeTheContentAndAnAdErrorGoesStraightToIt() throws Exception {
        host = AppHost.start(0);
        host.backend.ads.preroll = true;
        Activity main = host.launch(null);
        Activity player = host.playGame(main, "South United");
        CommonVideoController controller = CommonVideoController.find(player);
        TigoDcAdView ad = (TigoDcAdView) player.findViewById(R.id.video_ad);

        // the ad tag's media plays in the ad view over the player while the prepared content waits
        AppHost.waitFor(() -> ad.videoView != null && ad.videoView.isPlaying());
        assertEquals(host.backend.getHost() + "/ads/spot.mp3", shadowOf(ad.videoView).getVideoPath());
        assertEquals(View.VISIBLE, ad.getVisibility());
        idle(1000);
        assertFalse(controller.isPlaying());
        // the surface is made again during the ad (the screen turned off and on): the content still waits
        AppHost.giveSurface(player.getWindow().getDecorView());
        idle(1000);
        assertFalse(controller.isPlaying());
        // the player pauses the ad and resumes it
        controller.pauseAdvertisement();
        assertFalse(ad.videoView.isPlaying());
        controller.resumeAdvertisement();
        assertTrue(ad.videoView.isPlaying());

        // the ad plays to its end: the content starts
        shadowOf(ad.videoView).getOnCompletionListener().onCompletion(null);
        AppHost.waitFor(controller::isPlaying);
        assertEquals(View.GONE, ad.getVisibility());

        // the next time the tag has no ad: the content plays at once
        player.finish();
        host.backend.ads.preroll = false;
        player = host.playGame(main, "South United");
        CommonVideoController next = CommonVideoController.find(player);
        TigoDcAdView noAd = (TigoDcAdView) player.findViewById(R.id.video_ad);
        AppHost.waitFor(next::isPlaying);
        assertTrue(noAd.videoView == null || shadowOf(noAd.videoView).getVideoPath() == null);
    }

    @Test
    public void highlightPlaysInItsDetailPage() throws Exception {
        host = AppHost.start(0);
        Activity main = host.launch(null);
        host.openPage(main, "Highlights");
        host.runUntil(null, 2000);
        AppHost.click(AppHost.findText(page(main).getView(), "North City late winner against South United"));
        host.runUntil(null, 2000);
        AppHost.click(page(main).getView().findViewById(R.id.page_detail_play));
        AppHost.giveSurface(page(main).getView());
        CommonVideoController controller = CommonVideoController.find(page(main).getView());
        AppHost.waitFor(controller::isPlaying);
        assertEquals(10000, controller.getDuration());
    }

    /** Home -> the free live game -> the player screen, which the display gives a surface. */
    private Activity openGame() throws Exception {
        host = AppHost.start(0);
        return host.playGame(host.launch(null), "South United");
    }

    private static Fragment page(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the selector's list from its button and clicks the item at the position. */
    private static void pick(Activity activity, int id, int position) throws Exception {
        CommonListSelector selector = (CommonListSelector) activity.findViewById(id);
        AppHost.waitFor(() -> {
            if (selector.getPopupContent() == null || !selector.isChecked()) {
                selector.getButton().performClick();
            }
            return selector.getPopupContent() != null
                    && ((ListView) selector.getPopupContent()).getAdapter().getCount() > position;
        });
        ((ListView) selector.getPopupContent()).performItemClick(null, position, position);
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
