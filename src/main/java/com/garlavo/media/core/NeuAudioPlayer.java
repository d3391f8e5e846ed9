/*
 * Plays PCM audio through a streaming AudioTrack that pulls its data from a listener. init builds
 * the track from the channel count, bit depth and sample rate. play then starts two worker
 * threads: one repeatedly asks the listener for bytes and writes them to the track, and the other
 * polls the playback head and reports positions back to the listener. Both threads run until stop
 * and idle while the track is not playing, so pause only pauses the track. stop joins the threads
 * before releasing the track, and init must be called again before the next play.
 */
package com.garlavo.media.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class NeuAudioPlayer {

    /**
     * These callbacks run on the worker threads, not on the thread that called play. The read
     * callback fills the given buffer and returns a byte count, where zero or less means nothing
     * is available.
     */
    public interface OnNeuAudioPlayerListener {
        int onNeuAudioPlayerReadAudioSample(byte[] data);
        void onNeuAudioPlayerUpdatePosition(long currentPosition, long nextPosition);
        void onAudioPlayerEOS();
    }

    public static final String TAG = "NeuAudioPlayer";

    private AudioTrack mAudioTrack = null;

    private int mChannels        = 2;                                   // 通道数。
    private int mBitsPerSample   = 16;                                  // 采样的位数。
    private int mSampleRate      = 44100;                               // 采样率。
    /**
     * Bytes per interleaved frame, set by init: 2 channels at 16 bits give 4.
     */
    private int mFrameSize       = 0;                                   // byte per frame.
    private int mBufferBytes     = 0;                                   // buffer group size.

    private long mPlayedFrames    = 0;
    /**
     * Frames accumulated from past 32-bit wraps of the playback head; they are added to the raw
     * head to get mPlayedFrames.
     */
    private long mWrapAroundFrames= 0;
    private long mCurrentPosition = 0;
    private long mNextPosition    = 0;

    /**
     * Negative values mean no volume has been requested. setVolume stores values here only while
     * no track exists, and init applies them to the new track.
     */
    private float mLeftVolume              = -1;
    private float mRightVolume             = -1;
    private OnNeuAudioPlayerListener mPlayerListener = null;

    /**
     * mSampleBuffer receives data from the listener. mRemainBuffer holds the unwritten tail of a
     * partial write until the next pass copies it back.
     */
    private byte[] mSampleBuffer = new byte[64 * 1024];
    private byte[] mRemainBuffer = new byte[64 * 1024];

    private WriteDataThread mWriteDataThread = null;
    private UpdatePositionThread mUpdatePositionThread = null;

    private boolean mIsPlaying     = false;
    private boolean mIsPaused      = false;
    /**
     * Set through setSourceEOS. While it is true, an empty read from the listener triggers the EOS
     * callback.
     */
    private boolean mEOS           = false;

    private String  mLastError     = "";

    public NeuAudioPlayer(int channels, int bitsPerSample, int sampleRate) {
        // Zero for any argument selects a default; for the sample rate, the default is the
        // device's native output rate for the music stream.
        mChannels         = (channels == 0     ) ? 2     : channels;
        mBitsPerSample    = (bitsPerSample == 0) ? 16    : bitsPerSample;
        mSampleRate       = (sampleRate == 0   ) ? AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC) : sampleRate;

         mWriteDataThread = null;
    }

    public void setListener(OnNeuAudioPlayerListener listener){
        mPlayerListener = listener;
    }

    public void setSourceEOS(boolean value){
        mEOS = value;
    }

    public boolean init(){
        mLastError = "";

        // 判断是使用 PCM8bit 还是 PCM16bit。
        int encoding          = (mBitsPerSample == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        // Any channel count other than 2 is played as mono, and any bit depth other than 16 as
        // 8-bit PCM.
        int channels          = (mChannels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int initBufferSize    = AudioTrack.getMinBufferSize(mSampleRate, channels, encoding);

        mFrameSize            = mChannels * (mBitsPerSample / 8);
        // The track buffer is four times the minimum the platform reports; for example, a minimum
        // of 3528 bytes gives a 14112-byte buffer.
        mBufferBytes          = initBufferSize * 4;
        
        mPlayedFrames     = 0;
        mWrapAroundFrames = 0;
        mCurrentPosition  = 0;
        mNextPosition     = 0;
        
        mIsPlaying        = false;
        mIsPaused         = false;

        try{
            mAudioTrack  = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channels,
                    encoding, mBufferBytes, AudioTrack.MODE_STREAM);
            // Applies a volume requested before init when either channel was set, since the -1
            // defaults fall below the threshold.
            if (mLeftVolume >= -0.0001 || mRightVolume >= -0.0001)
                mAudioTrack.setStereoVolume(mLeftVolume, mRightVolume);
        }catch(IllegalArgumentException e){
            mLastError = e.toString();
            mAudioTrack = null;
        }

        // The constructor can return a track that failed to initialize without throwing, so that
        // case is released and reported as a failure, the same as the exception.
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED){
            mAudioTrack.release();
            mAudioTrack = null;
        }

        return mAudioTrack != null;
    }

    public String getLastError(){
        return mLastError;
    }

    public int getChannels(){
    	return mChannels;
    }
    
    public int getBitsPerSample(){
    	return mBitsPerSample;    
    }
    
    public int getSampleRate(){
    	return mSampleRate;	
    }
    
    public int getFrameSize(){
        return mFrameSize;
    }
    
    public int getBufferBytes(){
        return mBufferBytes;	
    }

    public void setVolume(float fLeft, float fRight){
        // Before init the values are kept and applied when the track is built; afterwards they go
        // straight to the track.
        if (mAudioTrack == null){
            mLeftVolume  = fLeft;
            mRightVolume = fRight;
        }else{
            mAudioTrack.setStereoVolume(fLeft, fRight);
        }
    }

    public int write(byte[] data, int byteOffset, int byteCount){
        if (mAudioTrack == null) return -1;

        return mAudioTrack.write(data, byteOffset, byteCount);
    }

    public void play(){
        // Does nothing before init or while already playing. The worker threads are created once
        // per init-stop cycle and survive pause.
        if (mAudioTrack == null || mIsPlaying) return;

        if (mWriteDataThread == null){
            mWriteDataThread = new WriteDataThread(this);
            mWriteDataThread.start();
        }
        if (mUpdatePositionThread == null){
            mUpdatePositionThread = new UpdatePositionThread(this);
            mUpdatePositionThread.start();
        }

        mAudioTrack.play();
        mIsPlaying = true;
        mIsPaused  = false;
    }

    public void pause(){
        if (mAudioTrack == null) return;

        mAudioTrack.pause();
        mIsPlaying = false;
        mIsPaused  = true;
    }

    public void stop(){
        if (mAudioTrack != null){
            // The track is stopped first so both loops see a non-playing state. The threads are
            // then joined before flush and release, because their loops read mAudioTrack.
            mAudioTrack.stop();
        }
        if (mWriteDataThread != null){
            mWriteDataThread.stopAndWait();
            mWriteDataThread = null;
        }
        if (mUpdatePositionThread != null){
            mUpdatePositionThread.stopAndWait();
            mUpdatePositionThread = null;
        }
        if (mAudioTrack != null){
            mAudioTrack.flush();
            mAudioTrack.release();
            mAudioTrack = null;
        }

        // Clears the played count and current position; the wrap counter and next position are
        // reset only by init, and stored volumes are kept.
        mPlayedFrames    = 0;
        mCurrentPosition = 0;

        mIsPlaying        = false;
        mIsPaused         = false;

        mEOS              = false;

        NLog.d(TAG, "NeuAudioPlayer - stop.");
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isStopped() {
        // Stopped means no track exists, which is also true before init and after a failed init.
        return mAudioTrack == null;
    }

    public int setPlaybackSpeed(double fSpeed){
    	int result = -1;

        if (mAudioTrack == null) return result;

        // The speed scales the output sample rate: for example, 1.5 at 44100 Hz gives 66150 Hz. A
        // speed equal to 1.0 within Util's tolerance uses the exact rate, so truncation such as
        // 0.9999999 turning into 44099 cannot happen.
        int  newSampleRate = (int)((double)mSampleRate * fSpeed);
        if (Util.isDoubleEqual(fSpeed, 1.0)) newSampleRate = mSampleRate;

        // Returns the AudioTrack status code; without a track the method returns -1 earlier.
        result = mAudioTrack.setPlaybackRate(newSampleRate);
        NLog.d(TAG, String.format("setPlaybackSpeed(%.3f, %dHz).", fSpeed, newSampleRate));

        return result;
    }

    private class WriteDataThread extends ThreadEx{
        private NeuAudioPlayer mPlayer  = null;

        public WriteDataThread(NeuAudioPlayer player){
            mPlayer = player;

            setName("WriteData Thread");
            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            mPlayer.onWriteData();
        }
    }

    private class UpdatePositionThread extends ThreadEx{
        private NeuAudioPlayer mPlayer  = null;

        public UpdatePositionThread(NeuAudioPlayer player){
            mPlayer = player;

            setName("UpdatePosition Thread");
            setPriority(Thread.MAX_PRIORITY);
        }

        @Override
        public void run() {
            mPlayer.onUpdatePosition();
        }
    }

    /**
     * Runs on the write thread. On each pass while the track is playing, it either retries
     * leftover bytes from a partial write or asks the listener for a new block, then writes it. It
     * sleeps 5 ms unless a whole block was written, so a full write loops straight into the next
     * read.
     */
    public void onWriteData(){
        int  inputBytes   =   0;
        byte[] tempBuffer =  null;

        int result     =  -1;

        boolean skipSleep = false;

        while(mWriteDataThread.isRunning()){
            skipSleep = false;

            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
                tempBuffer = mSampleBuffer;
                // Leftover bytes are moved back to the start of mSampleBuffer so the write below
                // always starts at offset 0.
                if (inputBytes > 0){
                    tempBuffer = mSampleBuffer;
                    System.arraycopy(mRemainBuffer, 0, tempBuffer, 0, inputBytes);
                }else {
                    inputBytes = mPlayerListener.onNeuAudioPlayerReadAudioSample(tempBuffer);
                    // The EOS callback fires on every pass where the source is marked finished and
                    // returns no data, not just once.
                    if (mEOS && inputBytes <= 0){
                        mPlayerListener.onAudioPlayerEOS();
                    }
                }

                if (inputBytes > 0){
                    result = write(tempBuffer, 0, inputBytes);
                    if (result < 0){
                        // 播放失败。
                        NLog.d(TAG, String.format("NeuAudioPlayer - failed, %d.", result));
                        // A negative result is an AudioTrack error code, and the block is dropped.
                        inputBytes = 0;
                    }else if (result < inputBytes){
                        // keep the unwritten tail for the next round
                        NLog.d(TAG, String.format("NeuAudioPlayer - remain : %d/%d.", result, inputBytes));
                        // For example, if 4096 bytes were read and 1000 written, the 3096 bytes
                        // starting at offset 1000 are copied into mRemainBuffer for the next pass.
                        if (result >= 0){
                            inputBytes = inputBytes - result;
                            System.arraycopy(mSampleBuffer, result, mRemainBuffer, 0, inputBytes);
                        }else {
                            inputBytes = 0;
                        }
                    }else if (result == inputBytes){
                        inputBytes = 0;
                        skipSleep = true;
                    }else {
                        NLog.d(TAG, String.format("NeuAudioPlayer - exception, %d.", result));
                        inputBytes = 0;
                    }
                }
            }

            if (!skipSleep){
                Util.msleep(5);
            }
        }

        NLog.d(TAG, "onWriteData - exit.");
    }

    /**
     * Runs on the position thread and polls the playback head every 2 ms while playing. The first
     * reading after start, and any reading that did not advance, only record the head. Otherwise
     * the played frame count becomes wraps plus head, and the listener receives the current time
     * and the time 1024 frames later.
     */
    public void onUpdatePosition() {
        long playHeadPosition = -1;
        long lastFrame        = -1;

        while(mUpdatePositionThread.isRunning()){
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
                Util.msleep(2);
                continue;
            }

            lastFrame         = playHeadPosition;
            playHeadPosition  = mAudioTrack.getPlaybackHeadPosition();

            if (Util.IsInt32WrapAround(playHeadPosition, lastFrame)){
                // Each detected wrap adds 2^31 frames, so the total keeps rising past the int
                // range of the head.
                mWrapAroundFrames += Integer.MAX_VALUE + (long)1;
                NLog.d(TAG, "getPlaybackHeadPosition wrap around!");
            }

            if (lastFrame < 0 || playHeadPosition <= lastFrame) {
                lastFrame = playHeadPosition;
                Util.msleep(2);
                continue;
            }

            mPlayedFrames    = mWrapAroundFrames + playHeadPosition;
            mCurrentPosition = Util.ConvertFrame2Time(mPlayedFrames, mSampleRate);
            mNextPosition    = Util.ConvertFrame2Time(mPlayedFrames+1024, mSampleRate);
            if (mPlayerListener != null){
                mPlayerListener.onNeuAudioPlayerUpdatePosition(mCurrentPosition, mNextPosition);
            }

            lastFrame        = playHeadPosition;
            Util.msleep(2);
        }

        NLog.d(TAG, "onUpdatePosition - exit.");
    }
}
