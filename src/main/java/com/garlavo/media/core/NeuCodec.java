/*
 * Thin wrapper over MediaCodec using the buffer-array API. The constructor fixes encoder or
 * decoder and the MIME type, configure stores a MediaFormat, and start creates, configures and
 * starts the codec from it. write blocks until an input buffer is free, then queues one sample, or
 * end of stream for null data; read polls once for an output sample without waiting. Timestamps
 * are rebased so the first written sample has time 0 inside the codec, and the offset is restored
 * on output. stop releases the codec and marks end of stream, so later reads return null.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(16)
public class NeuCodec  {

    private boolean     mIsEncoder            = false;
    private String      mType                 = "";

    private MediaCodec  mCodec                = null;
    private MediaFormat mFormat               = null;

    private boolean mIsEOS                    = false;
    /**
     * Timestamp of the first sample written since start, or -1 until one arrives.
     */
    private long mBaseTimestamp               = -1;

    public NeuCodec(boolean encoder, String type){
        mIsEncoder = encoder;
        mType      = type;
    }

    /**
     * Returns the first encoder in the system list that supports the MIME type, compared ignoring
     * case, or null if none does; decoders are skipped.
     */
    public static MediaCodecInfo getCapabilitiesForType(String mimeType) {
        MediaCodecInfo codecInfo;
        String type;

        int count =  MediaCodecList.getCodecCount();
        for(int j=0; j<count; j++){
            codecInfo = MediaCodecList.getCodecInfoAt(j);
            if (codecInfo.isEncoder()){
                String[] types = codecInfo.getSupportedTypes();
                for (int i = 0; i < types.length; i++) {
                    type = types[i];
                    if (type.equalsIgnoreCase(mimeType)){
                        return codecInfo;
                    }
                }
            }
        }

        return null;
    }

    public void configure(MediaFormat format){
        mFormat  = format;
    }

    /**
     * configure must come first so mFormat is set. Returns false if creating, configuring or
     * starting the codec throws.
     */
    public boolean start(){
        mIsEOS          = false;
        mBaseTimestamp  = -1;

        try{
            if (mIsEncoder){
                mCodec = MediaCodec.createEncoderByType(mType);
                mCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }else{
                mCodec = MediaCodec.createDecoderByType(mType);
                mCodec.configure(mFormat, null, null, 0);
            }
            mCodec.start();
        }catch (Exception e){
            e.printStackTrace();
            NLog.exception(e);
            try{
                return false;
            }catch (Exception e2){
                e = e2;
            }

        }
        return true;
    }

    public void stop(){
        if (mCodec != null){
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }

        mBaseTimestamp = -1;
        mIsEOS         =  true;
    }

    public MediaFormat getOutputFormat(){
        return mCodec == null ? null : mCodec.getOutputFormat();
    }

    public int write(long timestamp, byte[] data){
        if (mCodec == null) return -1;

        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();

        // A timeout of -1 waits indefinitely for a free input buffer.
        int inputBufferIndex = mCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex < 0) return -1;

        if (data != null){
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(data);
            // For example, a first sample at 5000000 is queued as 0 and a later one at 5033333 as
            // 33333; read adds the base back.
            if (mBaseTimestamp == -1){
                mBaseTimestamp = timestamp;
            }
            // The whole array is queued at once, and ByteBuffer.put throws if it exceeds the
            // buffer's remaining capacity.
            mCodec.queueInputBuffer(inputBufferIndex, 0, data.length, timestamp - mBaseTimestamp, 0);
        }else{
            // Null data signals end of stream with an empty buffer.
            mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        return 0;
    }

    public DataType.MediaSample read(DataType.MediaSample sample){
        if (mCodec == null || mIsEOS) return null;

        ByteBuffer[] outputBuffers = mCodec.getOutputBuffers();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0); //return immediately

        // Negative indices, including the codec's format-change and buffer-change notices, are
        // returned as null.
        if (outputBufferIndex < 0) return null;
        if (sample == null) {
            sample = new DataType.MediaSample();
        }

        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
        ((Buffer) outputBuffer).position(bufferInfo.offset);
        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);

        // The sample's array is reused when it is large enough, so it may be longer than size;
        // only the first size bytes are valid.
        if (sample.buffer == null || sample.buffer.length < bufferInfo.size) sample.buffer = new byte[bufferInfo.size];
        sample.flags = bufferInfo.flags;
        sample.size  = bufferInfo.size;
        outputBuffer.get(sample.buffer, 0, sample.size);
        // The output buffer goes back to the codec right after copying, without rendering.
        mCodec.releaseOutputBuffer(outputBufferIndex, false);
        sample.timestamp = mBaseTimestamp + bufferInfo.presentationTimeUs;
        sample.isCodecConfig = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
        sample.isKey         = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
            // After the end-of-stream sample, further reads return null until start is called
            // again.
            mIsEOS = true;
        }
        return sample;
    }

    public boolean isEOS(){
        return mIsEOS;
    }
}
