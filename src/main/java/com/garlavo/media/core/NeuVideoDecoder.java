/*
 * Wraps a MediaCodec video decoder in a write, read and render cycle. Codec-specific data is
 * stored by the setters and handed to the codec when start() creates and configures it. write()
 * queues compressed samples with times relative to the first one, and read() polls for a decoded
 * buffer index and restores the original time. render() releases that index to the surface or
 * drops it. writeEnd() queues end of stream once; read() then forces isEnd() true after
 * RETRY_COUNT polls if the codec never reports it.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

@TargetApi(16)
public class NeuVideoDecoder {

    public static final String TAG = "NeuVideoDecoder";
    /**
     * Each read() polls with a 1000 us timeout, so 100 timed-out polls wait about 0.1 s before the
     * end is forced.
     */
    public static final int RETRY_COUNT = 100; // 写入EOS后读取超过该次数仍未返回EOS，则强制将EOS置为true


    private MediaCodec mCodec = null;
    private MediaFormat mMediaFormat = null;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Time of the first queued sample, subtracted from input times and added back to output times;
     * -1 until the first write.
     */
    private long mBaseTimestamp = -1;
    private long mTimestamp = 0;
    /**
     * Counts queued non-empty samples; read() and writeEnd() do nothing while it is zero.
     */
    private long mWriteCount = 0;
    private long mReadCount = 0;
    private boolean mIsWriteEnd = false;
    private boolean mIsEnd = false;
    private int mRetryCount = 0;

    private byte[] mVPS = null;
    private byte[] mCSD0 = null;
    private byte[] mCSD1 = null;
    private String mLastError = "";

    public String getLastError(){
        return mLastError;
    }

    /**
     * Copies size bytes from offset so the caller may reuse its buffer; null clears the stored
     * data.
     */
    public void setVPS(byte[] buffer, final int offset, final int size){
        if( buffer != null ){
            mVPS = new byte[size];
            System.arraycopy(buffer, offset, mVPS, 0, size);
        }else{
            mVPS = null;
        }
    }

    public void setCSD0(byte[] buffer, final int offset, final int size){
        if( buffer != null ){
            mCSD0 = new byte[size];
            System.arraycopy(buffer, offset, mCSD0, 0, size);
        }else{
            mCSD0 = null;
        }
    }

    public void setCSD1(byte[] buffer, final int offset, final int size){
        if( buffer != null ){
            mCSD1 = new byte[size];
            System.arraycopy(buffer, offset, mCSD1, 0, size);
        }else{
            mCSD1 = null;
        }
    }

    /**
     * Resets per-run state and releases any previous codec through stop() before creating a new
     * one. Returns false if creation, configuration or start threw, with the message kept for
     * getLastError().
     */
    public boolean start(String mime, int width, int height, Surface surface){

        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;
        mRetryCount = 0;

        stop();
        try {
            mCodec = MediaCodec.createDecoderByType(mime);
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            // Without a VPS, csd-0 and csd-1 are set separately as given. With one, VPS, CSD0 and
            // CSD1 are joined in that order into csd-0 alone.
            if( mVPS == null ) {
                if( mCSD0 != null ) {
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(mCSD0));
                }
                if( mCSD1 != null ) {
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(mCSD1));
                }
            }else {
                byte[] csd0 = new byte[mVPS.length + mCSD0.length + mCSD1.length];
                int lengthSoFar = 0;
                System.arraycopy(mVPS, 0, csd0, lengthSoFar, mVPS.length);
                lengthSoFar += mVPS.length;
                System.arraycopy(mCSD0, 0, csd0, lengthSoFar, mCSD0.length);
                lengthSoFar += mCSD0.length;
                System.arraycopy(mCSD1, 0, csd0, lengthSoFar, mCSD1.length);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(csd0));
            }
            mCodec.configure(format, surface, null, 0);
            mCodec.start();
        }catch(Exception e){
            mLastError = e.toString();
            e.printStackTrace();
            stop();
        }
        // On failure stop() has nulled mCodec, so this reports whether the codec started.
        return (mCodec != null);
    }

    /**
     * Exceptions from the codec's stop and release are ignored, so the codec reference is cleared
     * and the counters are reset regardless.
     */
    public void stop(){
        if( mCodec != null ){
            try {
                mCodec.stop();
            }catch(Exception e){

            }
            try {
                mCodec.release();
            }catch(Exception e){

            }
            mCodec = null;
        }
        mBaseTimestamp = -1;
        mTimestamp = 0;
        mWriteCount = 0;
        mReadCount = 0;
        mIsWriteEnd = false;
        mIsEnd = false;
        Log.d(TAG, "stop");
    }

    /**
     * Waits up to 1000 us; both an exception and the lack of a free buffer give -1.
     */
    protected int dequeueInputBuffer(){
        int result = -1;
        try {
            result = mCodec.dequeueInputBuffer(1000);
        }catch(Exception e){
        }
        return result;
    }

    /**
     * Returns the input buffer index used, or -1 when there is no codec, no free buffer or the
     * copy failed.
     */
    public int write(long timestamp, byte[] data, int length){

        if( mCodec == null ) return -1;

        // 1. 查找空闲空间
        int index = dequeueInputBuffer();
        if (index < 0){
            return -1;
        }

        // 2. 接收数据
        if( data != null && length > 0){

            try {
                ByteBuffer buffer = mCodec.getInputBuffers()[index];
                buffer.clear();
                buffer.put(data, 0, length);

                // Example: a first write at 5,000,000 us is queued as 0 and the next at 5,040,000
                // as 40,000; read() adds the base back.
                if( mBaseTimestamp == -1 ){
                    mBaseTimestamp = timestamp;
                }

                // queue解码
                mCodec.queueInputBuffer(index, 0, length, timestamp - mBaseTimestamp, 0);

            } catch (Exception e) {
                mLastError = e.toString();
                try {
                    // On failure the dequeued buffer is handed back empty so that the index is not
                    // lost.
                    mCodec.queueInputBuffer(index, 0, 0, 0, 0);
                } catch (Exception e2) {
                }
                return -1;
            }

            // The count increases only once the sample is queued, so read() may then start polling.
            mWriteCount++;

        }else{ // write end
            // Null data or a zero length queues end of stream instead of a sample.
            mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        return index;
    }

    /**
     * Queues end of stream at most once per run and only after at least one sample, otherwise
     * returns -1. It also resets the retry count that read() uses to force the end.
     */
    public int writeEnd(){

        int result = -1;
        if( mWriteCount > 0 ) {
            if (!mIsWriteEnd) {
                mIsWriteEnd = true;
                mRetryCount = 0;
                result = write(-1, null, 0);
            }
        }

        return result;
    }


    public boolean isEnd(){
        return mIsEnd;
    }

    public int getVideoWidth(){
        int result = 0;
        if( mMediaFormat != null ){
            if( mMediaFormat.containsKey("crop-right")
             && mMediaFormat.containsKey("crop-left") ){
                // Crop bounds are inclusive, so crop-left 0 and crop-right 1279 give 1280. Without
                // them the coded width is used, and the result is 0 before any format change.
                result = mMediaFormat.getInteger("crop-right") - mMediaFormat.getInteger("crop-left") + 1;
            }else if( mMediaFormat.containsKey("width") ){
                result = mMediaFormat.getInteger("width");
            }
        }
        return result;
    }

    public int getVideoHeight(){
        int result = 0;
        if( mMediaFormat != null ){
            if( mMediaFormat.containsKey("crop-bottom")
             && mMediaFormat.containsKey("crop-top") ){
                result = mMediaFormat.getInteger("crop-bottom") - mMediaFormat.getInteger("crop-top") + 1;
            }else if( mMediaFormat.containsKey("height") ){
                result = mMediaFormat.getInteger("height");
            }
        }
        return result;
    }

    /**
     * Returns a decoded output index to pass to render(), or -1 when there is no output yet, no
     * codec, nothing written, or an info code such as a format change.
     */
    public int read(){

        if( mCodec == null ) return -1;

        // 1. 写数据是否返回
        if( mWriteCount <= 0 ) return -1;

        // 2. 开始解码
        int index = -1;

        try {
            index = mCodec.dequeueOutputBuffer(mBufferInfo, 1000);
            if( (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ){ //EOS
                mIsEnd = true;
            }

            // Every poll after writeEnd() counts, whether or not it returns a buffer.
            if( mIsWriteEnd ){
                mRetryCount++;
            }

            // 写入EOS后长时间未读到EOS，强制结束
            if( mIsWriteEnd && !mIsEnd && mRetryCount > RETRY_COUNT ){
                Log.d(TAG, String.format("Retry count > %d, set EOS flag.", RETRY_COUNT));
                mIsEnd = true;
            }

        }catch(Exception e){
            mLastError = e.toString();
            if( mIsWriteEnd && ++mRetryCount > RETRY_COUNT ){
                mIsEnd = true;
            }
        }

        // 3. format changed
        if( index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ){
            try {
                // This format is what getVideoWidth() and getVideoHeight() read.
                mMediaFormat = mCodec.getOutputFormat();
            }catch(Exception e){
                mMediaFormat = null;
                e.printStackTrace();
            }
        }

        // 4. 读到有效数据
        int result = -1;
        if( index >= 0 ) {
            // Adds back the base subtracted in write(), giving the caller's original timeline.
            mTimestamp = mBufferInfo.presentationTimeUs + mBaseTimestamp;
            if( mReadCount <= 0 ){
            }
            mReadCount++;
            result = index;
        }
        return result;
    }

    public long getTimestamp(){
        return mTimestamp;
    }

    /**
     * Must be called for each index that read() returns; render true sends the frame to the
     * configured surface, and false drops it.
     */
    public void render(int index, boolean render){
        if( (mCodec != null) && (index >= 0) ) {
            try {
                mCodec.releaseOutputBuffer(index, render);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
