/*
 * Wraps a NeuCodec as an H.264 encoder. start builds a MediaFormat from the current AVCConfig and
 * starts the codec; after that, write feeds raw frames in and read polls for encoded samples.
 * write, read and getOutputFormat all dereference the codec, which exists only between start and
 * stop.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

@TargetApi(16)
public class NeuAVCEncoder {
    private NeuCodec mCodec = null;
    private DataType.AVCConfig mConfig = new DataType.AVCConfig();

    public NeuAVCEncoder() {
        mConfig.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    }

    public void setConfig(DataType.AVCConfig config){
        // Replaces the whole config object, so the planar YUV color format set in the constructor
        // is lost unless the new config carries its own.
        mConfig = config;
    }

    public boolean start() {
        mCodec = new NeuCodec(true, MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mConfig.width, mConfig.height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mConfig.bitRate);
        mediaFormat.setFloat(MediaFormat.KEY_FRAME_RATE, mConfig.frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mConfig.colorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mConfig.keyInterval);
        mCodec.configure(mediaFormat);
        return mCodec.start();
    }

    public void stop(){
        if (mCodec != null){
            mCodec.stop();
            mCodec = null;
        }
    }

    public int write(long timestamp, byte[] data){
        return mCodec.write(timestamp, data);
    }

    public DataType.MediaSample read(DataType.MediaSample sample){
        return mCodec.read(sample);
    }

    public MediaFormat getOutputFormat(){
        return mCodec.getOutputFormat();
    }
}
