/*
 * Stand-in for the NeuPlayer engine's AAC encoder (part of the native engine, not rebuilt): PCM
 * in, AAC samples out, through NeuCodec (MediaCodec).
 */
package com.garlavo.media.core;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * start() configures a NeuCodec for AAC-LC from the config; write, read and getOutputFormat need
 * start() first, and stop() drops the codec.
 */
public class NeuAACEncoder {
    private NeuCodec mCodec = null;
    private DataType.AACConfig mConfig = new DataType.AACConfig();

    public void setConfig(DataType.AACConfig config) {
        mConfig = config;
    }

    public boolean start() {
        mCodec = new NeuCodec(true, MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mConfig.sampleRate,
                mConfig.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.bitRate);
        mCodec.configure(format);
        return mCodec.start();
    }

    public void stop() {
        if (mCodec != null) {
            mCodec.stop();
            mCodec = null;
        }
    }

    public int write(long timestamp, byte[] pcm) {
        return mCodec.write(timestamp, pcm);
    }

    public DataType.MediaSample read(DataType.MediaSample sample) {
        return mCodec.read(sample);
    }

    public MediaFormat getOutputFormat() {
        return mCodec.getOutputFormat();
    }
}
