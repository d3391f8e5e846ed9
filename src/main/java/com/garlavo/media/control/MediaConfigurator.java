/*
 * Describes track, bandwidth, caption and decoder settings for a player and implements them on top
 * of Android SharedPreferences. SharedPreferencesConfigurator reads each setting from a named
 * private preferences file, with separate files for video and audio. It writes changes with apply,
 * so a read right after a write sees the new value while the disk write finishes in the
 * background. Both limit setters, and getBandwidthLimit, use the same key as the plain setting, so
 * setting a limit overwrites that value.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Configurable parameters for both video and audio playback.
 */
public interface MediaConfigurator {

    String getName();

    String getLanguage();

    void setTrack(String language, String name);

    void setTrackOverride(String language, String name);

    int getBandwidthLimit();

    void setBandwidthLimit(int bitrate);

    int getBandwidth();

    void setBandwidth(int index);
    
    boolean isAdStitching();

    int getCaptionMode();

    void setCaptionMode(int captionMode);

    void setCaptionModeLimit(int captionMode);

    DecoderConfig getStrategy();

    void setStrategy(DecoderConfig strategy);

    void reset();

    class SharedPreferencesConfigurator implements MediaConfigurator {

        /**
         * Creates a configurator backed by the video preferences.
         *
         * @param context A valid context.
         */
        public static SharedPreferencesConfigurator forVideo(final Context context) {
            return new SharedPreferencesConfigurator(context, "_garlavo_default_media_configurator_video");
        }

        /**
         * Creates a configurator backed by the audio preferences.
         *
         * @param context A valid context.
         */
        public static SharedPreferencesConfigurator forAudio(final Context context) {
            return new SharedPreferencesConfigurator(context, "_garlavo_default_media_configurator_audio");
        }


        protected final SharedPreferences preferences;
        /**
         * A single instance reused by every getStrategy call, so a config returned earlier is
         * overwritten the next time getStrategy runs.
         */
        protected final DecoderConfig strategy;

        public SharedPreferencesConfigurator(final Context context, final String name) {
            strategy = new DecoderConfig();
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        /**
         * Resets the shared config and parses the stored text into it; when nothing has been
         * stored, parse receives null.
         */
        @Override
        public DecoderConfig getStrategy() {
            DecoderConfig dst = this.strategy;
            dst.reset();

            String value = preferences.getString("_strategy", null);
            dst.parse(value);
            return dst;
        }

        @Override
        public void setStrategy(DecoderConfig value) {
            // Stored in its toString form, which getStrategy later hands to parse.
            String text = value.toString();
            preferences.edit().putString("_strategy", text).apply();
        }

        @Override
        public int getBandwidth() {
            return preferences.getInt("_bandwidth", 0);
        }

        @Override
        public int getBandwidthLimit() {
            return getBandwidth();
        }

        @Override
        public void setBandwidth(int value) {
            preferences.edit().putInt("_bandwidth", value).apply();
        }

        /**
         * Writes the same key as setBandwidth, so a limit replaces the chosen bandwidth and
         * getBandwidth then returns it.
         */
        @Override
        public void setBandwidthLimit(int value) {
            setBandwidth(value);
        }

        public int readCaptionMode() {
            return preferences.getInt("_closed_caption", 0);
        }

        @Override
        public int getCaptionMode() {
            return readCaptionMode();
        }

        @Override
        public void setCaptionMode(final int captionMode) {
            preferences.edit().putInt("_closed_caption", captionMode).apply();
        }

        /**
         * Shares the caption key with setCaptionMode; the last call of either one wins.
         */
        @Override
        public void setCaptionModeLimit(final int captionMode) {
            setCaptionMode(captionMode);
        }

        /**
         * Language and name both default to null when no track has been stored.
         */
        protected static final String defaultLanguage = null;

        public String readLanguage() {
            return preferences.getString("_language", defaultLanguage);
        }
        @Override
        public String getLanguage() {
            return readLanguage();
        }

        protected static final String defaultName = null;

        public String readName() {
            return preferences.getString("_name", defaultName);
        }

        @Override
        public String getName() {
            return readName();
        }

        @Override
        public void setTrack(String language, String name) {
            // Both values go through one editor, so they are committed together and a reader never
            // sees one updated without the other.
            this.preferences.edit()
                    .putString("_language", language)
                    .putString("_name", name)
                    .apply();
        }

        @Override
        public void setTrackOverride(String language, String name) {
            setTrack(language, name);
        }

        @Override
        public boolean isAdStitching() {
            // Only read here, defaulting to false; nothing in this class writes the key.
            return preferences.getBoolean("_ad_stitching", false);
        }

        @Override
        public void reset() {
        }


    }
}
