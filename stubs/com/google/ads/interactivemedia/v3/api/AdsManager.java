/*
 * Stand-in for the IMA SDK's AdsManager (the served IMA SDK has another API): plays one ad's media
 * through the app's VideoAdPlayer and turns what the player reports into ad events: LOADED on init,
 * STARTED / PAUSED / RESUMED as the player plays, pauses and resumes, COMPLETED and ALL_ADS_COMPLETED
 * when it ends, an error event when it fails.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private final VideoAdPlayer player;
    private final String mediaUrl;
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            sendEvent(AdEvent.AdEventType.STARTED);
        }

        @Override
        public void onPause() {
            sendEvent(AdEvent.AdEventType.PAUSED);
        }

        @Override
        public void onResume() {
            sendEvent(AdEvent.AdEventType.RESUMED);
        }

        @Override
        public void onEnded() {
            // Both events come at once because only one ad plays; IMA also sends
            // CONTENT_RESUME_REQUESTED after an ad, which this never does.
            sendEvent(AdEvent.AdEventType.COMPLETED);
            sendEvent(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        @Override
        public void onError() {
            AdErrorEvent event = new AdErrorEvent("Ad media failed to play: " + mediaUrl);
            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                listener.onAdError(event);
            }
        }
    };

    AdsManager(VideoAdPlayer player, String mediaUrl) {
        this.player = player;
        this.mediaUrl = mediaUrl;
    }

    public void init() {
        player.addCallback(callback);
        player.loadAd(mediaUrl);
        sendEvent(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        player.playAd();
    }

    public void destroy() {
        player.removeCallback(callback);
        eventListeners.clear();
        errorListeners.clear();
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    private void sendEvent(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : eventListeners) {
            listener.onAdEvent(event);
        }
    }
}
