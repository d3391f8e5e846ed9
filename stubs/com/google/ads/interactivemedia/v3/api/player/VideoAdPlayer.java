/*
 * Stand-in for the IMA SDK's VideoAdPlayer (the served IMA SDK has another API): the app's player of
 * the ad media, driven by the AdsManager stand-in, which learns of the playback through the callback.
 * It declares no release(), as the app's implementer has a protected one of its own.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    void playAd();

    void stopAd();

    void loadAd(String url);

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getProgress();

    /**
     * Told by the player what its playback does.
     */
    interface VideoAdPlayerCallback {
        /**
         * IMA's callback also declares onVolumeChanged, which this one lacks.
         */
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
