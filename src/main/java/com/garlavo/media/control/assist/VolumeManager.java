/*
 * Wraps the platform audio service for the music stream behind a singleton that init must create
 * before getInstance. Volume can be read and set either as a step index or as a fraction of the
 * stream maximum.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeManager {

    private static VolumeManager instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new VolumeManager(context);
        }
    }

    public static VolumeManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return instance;
    }

    private final AudioManager audioManager;

    private VolumeManager(Context context) {
        final Context app = context.getApplicationContext();
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public float getVolumeRatio() {
        return ((float) getVolume()) / getMaxVolume();
    }

    public void setVolume(int volume, boolean showUi) {
        volume = Math.min(volume, getMaxVolume());
        volume = Math.max(volume, 0);
        // Flag 1 is AudioManager.FLAG_SHOW_UI, which asks the system to show its volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, showUi ? 1 : 0);
    }

    /**
     * 取值 [0-1]
     */
    public void setVolumeRatio(float volume, boolean showUi) {
        volume = Math.min(volume, 1);
        volume = Math.max(volume, 0);

        // 比例小于 0.1 时额外加上 0.85 的补偿
        final float factor;
        // Without it truncation would drop small ratios to 0; with maximum 15, ratio 0.05 gives
        // 0.75, plus 0.85 is 1.6, so step 1 rather than 0.
        factor = volume < 0.1 ? 0.85f : 0;
        setVolume((int) ((volume * getMaxVolume()) + factor), showUi);
    }
}
