package com.garlavo.media.core;

import java.io.Serializable;

/**
 * The value types the player hands to its callers: stream renditions, seek range, encoder
 * settings and samples, player information and errors.
 */
public final class DataType {

    /**
     * Only a holder of nested types, never instantiated.
     */
    private DataType() {}

    /** Which decoder the player uses: the platform's, the library's with hardware, or software only. */
    public enum PlayerType {
        Native, GarlaVoAuto, GarlaVoSoftware
    }

    /** Container of an exported clip. */
    public enum FileFormat {
        MP4, GIF
    }

    /** One bitrate rendition of a stream; alias is the label shown for it. */
    public static class IdBitrate {
        public int id;
        public int bitrate;
        public String resolution;
        /**
         * alias is left out of the constructor and toString, and stays null until it is set.
         */
        public String alias;

        public IdBitrate(int id, int bitrate, String resolution) {
            this.id = id;
            this.bitrate = bitrate;
            this.resolution = resolution;
        }

        @Override
        public String toString() {
            return "IdBitrate{id=" + id + ", bitrate=" + bitrate + ", resolution=" + resolution + "}";
        }
    }

    /** One audio stream of a stream: its id, display name and language code. */
    public static class IdLanguage {
        public int id;
        public String name;
        public String language;

        public IdLanguage(int id, String name, String language) {
            this.id = id;
            this.name = name;
            this.language = language;
        }

        @Override
        public String toString() {
            return "IdLanguage{id=" + id + ", name=" + name + ", language=" + language + "}";
        }
    }

    /** The seekable window of a stream, in milliseconds. */
    public static class SeekRange {
        public long beginTime;
        public long endTime;

        public SeekRange(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }
    }

    /** An encoded sample read from a codec. */
    public static class MediaSample {
        /**
         * Only the first size bytes of buffer belong to the sample.
         */
        public byte[] buffer;
        public int size;
        public int flags;
        public long timestamp;
        public boolean isCodecConfig;
        public boolean isKey;
    }

    /** H.264 encoder settings. */
    public static class AVCConfig {
        public int width;
        public int height;
        /**
         * Defaults are 2,000,000 bits per second at 25 frames per second; width, height and
         * colorFormat have no default and must be set.
         */
        public int bitRate = 2000000;
        public float frameRate = 25f;
        public int keyInterval = 1;
        public int colorFormat;
    }

    /** AAC encoder settings. */
    public static class AACConfig {
        /**
         * Defaults are 44,100 Hz stereo at 128,000 bits per second.
         */
        public int sampleRate = 44100;
        public int channelCount = 2;
        public int bitRate = 128000;
    }

    /** GIF export settings; a width or height of 0 keeps the video size. */
    public static class GIFConfig {
        public int width;
        public int height;
        /**
         * Defaults are 10 frames per second and a quality of 10.
         */
        public int frameRate = 10;
        public int quality = 10;
    }

    /** Decryption key data handed to the player with a request. */
    public static class KeyData implements Serializable {
        /**
         * A fixed serial version, so key data that has been serialized still reads back after the
         * class changes.
         */
        private static final long serialVersionUID = 1L;
    }

    /** Counts of failed downloads, by kind. */
    public static class DownloadError {
        public int m3u8Count;
        public int tsCount;
        public int keyCount;
        public String description;
    }

    /** Download statistics of the player. */
    public static class PlayerInfo {
        /**
         * Kept as the text the player reports, with no parsing.
         */
        public String multiCDNBytes;
        public int downloadSpeed;

        @Override
        public String toString() {
            return "PlayerInfo{downloadSpeed=" + downloadSpeed + ", multiCDNBytes=" + multiCDNBytes + "}";
        }
    }
}
