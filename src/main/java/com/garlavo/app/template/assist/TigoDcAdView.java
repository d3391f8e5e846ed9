/*
 * A video ad view that acts as a Playlist so that the media player can drive preroll ads through
 * it. The ad tag and ppid are read from configuration at construction, and ads are requested when
 * the player adds an ad-type request or inserts one at a position. State changes from the base ad
 * view become playlist listener callbacks, together with start and stop tracking events. The
 * content id used for tracking is static and shared by all instances, so it must be set before an
 * ad starts.
 */
package com.garlavo.app.template.assist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.ad.doubleclick.AdState;
import com.garlavo.ad.doubleclick.DCVideoAdView;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.Playlist;

public class TigoDcAdView extends DCVideoAdView implements Playlist {

    /**
     * Static, so the value set last applies to every instance.
     */
    private static String contentId;

    private PlaylistListener listener;
    /**
     * Set when an ad starts with a video view and cleared on completion or failure, so a stop is
     * tracked at most once per tracked start.
     */
    private boolean started = false;
    private String tag, ppid;

    public static void setContentId(String contentId) {
        TigoDcAdView.contentId = contentId;
    }

    public TigoDcAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAdParams();
    }

    public TigoDcAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAdParams();
    }

    public TigoDcAdView(Context context) {
        super(context);
        loadAdParams();
    }

    private void loadAdParams() {
        // A missing tag disables ad requests in both add and addAt.
        tag = ConfigManager.ConfigAccess.getParam("nl.service.ad.preroll.doubleclick", "tag");

        String tmp = ConfigManager.ConfigAccess.getParam("nl.service.ad.preroll.doubleclick", "ppid");
        // Stored trimmed, or as an empty string when it is not configured.
        if (!TextUtils.isEmpty(tmp)) {
            ppid = tmp.trim();
        } else {
            ppid = "";
        }
    }

    @Override
    public int getCount() {
        // All position and count queries report zero, because the view exposes no item list.
        return 0;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public long getItemPosition(int index) {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void setPlaylistListener(PlaylistListener listener) {
        this.listener = listener;
    }

    @Override
    public void next() {
        // Releases the ad and then drops the listener.
        stop();
        listener = null;
    }

    @Override
    public void previous() {
        if (videoView != null) {
            resumeAd();
        }
    }

    @Override
    public void play() {
        if (videoView != null) {
            pauseAd();
        }
    }

    @Override
    public void add(MediaRequest request) {
        // type 2 marks an ad request
        if (request.getType() == 2 && !TextUtils.isEmpty(tag)) {
            requestAds(tag, ppid);
        }
    }

    @Override
    public void addAt(MediaRequest request, long position) {
        // Unlike add, this ignores the request's type and position.
        if (!TextUtils.isEmpty(tag)) {
            requestAds(tag, ppid);
        }
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    protected void setPlaylistListener(AdState state) {
        if (state == AdState.PREPARED) {
            listener.onPlaylistEnded(this);
        } else if (state == AdState.STARTS) {
            listener.onPlaylistChanged(this);
            if (videoView != null) {
                started = true;
                TrackingEvents.trackAdStart(contentId);
            }
        } else if (state == AdState.COMPLETED) {
            listener.onPlaylistReset(this);
            if (videoView != null && started) {
                started = false;
                // The reported duration comes from the ad's progress at the moment it stops.
                TrackingEvents.trackAdStop(contentId, getProgress().getDuration());
            }
        } else if (state == AdState.FAILS) {
            listener.onPlaylistReset(this);
            if (videoView != null && started) {
                started = false;
                TrackingEvents.trackAdStop(contentId, getProgress().getDuration());
            }
        }
    }

    public static boolean isSupported() {
        return true;
    }

}
