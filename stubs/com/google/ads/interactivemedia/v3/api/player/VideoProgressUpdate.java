/*
 * Stand-in for the IMA SDK's VideoProgressUpdate (the served IMA SDK has another API): the position
 * and duration of the ad the app's VideoAdPlayer plays, given in milliseconds, read in seconds.
 */
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final float currentTime;
    private final float duration;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTime = currentTimeMs / 1000f;
        this.duration = durationMs / 1000f;
    }

    public float getCurrentTime() {
        return currentTime;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate [currentTime=" + currentTime + ", duration=" + duration + "]";
    }
}
