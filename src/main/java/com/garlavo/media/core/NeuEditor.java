/*
 * Exports a range of NeuPlayer's rendered output to MP4 or GIF by installing a render listener on
 * the player. Each RGBA frame and PCM block is range-checked and optionally drawn to a preview
 * surface. For MP4, frames are converted to YUV and AVC-encoded and PCM is AAC-encoded, and both
 * encoders feed one MediaMuxer that the video path starts only once both tracks exist. For GIF,
 * frames are sampled into a GIF. Completion is detected inside the callbacks and posted to the
 * Handler, which calls stop() and then the completion listener.
 */
package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * 视频编辑导出类，使用方法：
 * 1.创建编辑对象：new NeuEditor(player)
 * 2.设置编辑参数：setXXX(...)
 * 3.开始编辑：startAsync()
 * 4.编辑结束时，编辑类会先调用stop()停止释放，再回调setOnCompletionListener设置的监听器
 * 5.用户也可以在编辑过程中，手动调用stop停止编辑。
 *
 * NeuEditor的编辑关键流程主要通过Player的OnRenderListener监听器实现（相当于NeuPlayer的一个播放插件）。
 */
@TargetApi(18)
public class NeuEditor {

    /**
     * 编辑错误回调
     */
    public interface OnErrorListener {
        void onError(NeuEditor editor, int category, int what, String message);
    }

    /**
     * 编辑完成回调
     */
    public interface OnCompletionListener {
        void onCompletion(NeuEditor editor);
    }

    /**
     * 自定义音视频处理接口
     */
    public interface OnFilterListener {
        void onVideoFilter(
                NeuEditor editor,
                long timestamp,
                int width,
                int height,
                int stride,
                int[] rgba
        );

        void onAudioFilter(
                NeuEditor editor,
                long timestamp,
                int sampleRate,
                int channelCount,
                byte[] pcmData
        );
    }

    /** OnErrorListener category of the editor's own errors, and its what for an output that cannot be written. */
    public static final int ERROR_CATEGORY_EDITOR = 1;
    public static final int ERROR_OUTPUT = 1;

    private NeuPlayer mNeuPlayer = null;
    /**
     * Created with the constructing thread's looper, so stop() and the completion listener run on
     * that thread rather than the player's decode thread.
     */
    private Handler mHandler = new Handler();
    /**
     * -1 means no range: the range checks in both render handlers are skipped and every frame and
     * block is handled.
     */
    private long mFromTimestamp = -1; // 开始时间，单位us
    private long mToTimestamp = -1L; // 结束时间，单位us

    private SurfaceHolder mPreviewSurface = null;
    private DataType.FileFormat mOutputFormat = DataType.FileFormat.MP4;
    private String mOutputFile = "";
    private OnCompletionListener mCompletionListener = null;
    private OnErrorListener mErrorListener = null;

    private DataType.AVCConfig mAVCConfig = new DataType.AVCConfig();
    private DataType.GIFConfig mGIFConfig = new DataType.GIFConfig();
    private DataType.AACConfig mAACConfig = new DataType.AACConfig();

    private NeuAVCEncoder mAVCEncoder = new NeuAVCEncoder();
    private NeuAACEncoder mAACEncoder = new NeuAACEncoder();

    /**
     * Reused across frames and grown only when a frame needs more room; holds the planar YUV
     * converted from each RGBA frame.
     */
    private byte[] mYUVData = null;
    private int[] mScaledRGBAData = null;

    private MediaMuxer mMediaMuxer = null;
    /**
     * Set only by the video path once both track indexes exist; the audio path waits on it before
     * writing any sample.
     */
    private boolean mMuxerStarted = false;
    /**
     * Set by stop() and checkCompletion(); render handlers return early while it is true, and the
     * muxer wait loops exit on it.
     */
    private boolean mIsStop = false;
    private int mVideoIndex = -1;
    private int mAudioIndex = -1;
    private DataType.MediaSample mVideoSample = null;
    private DataType.MediaSample mAudioSample = null;
    private ByteBuffer mVideoBuffer = null;
    private ByteBuffer mAudioBuffer = null;
    private MediaCodec.BufferInfo mVideoInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo mAudioInfo = new MediaCodec.BufferInfo();

    /**
     * Held for the whole of each video or audio render callback and by stop() while freeing that
     * side's encoder, so an encoder or GIF context is not released in the middle of a write.
     */
    private Object mMutexVideo = new Object();
    private Object mMutexAudio = new Object();
    private long mGIFContext = 0;
    /**
     * Both flags must be true for checkCompletion() to finish a run; startAsync() clears the ones
     * the chosen format needs, and frames or blocks past the range end set them again.
     */
    private boolean mVideoEnded = true;
    private boolean mAudioEnded = true;
    /**
     * Time of the first frame or block handled after start, subtracted so encoder input starts at
     * 0; -1 means none seen yet.
     */
    private long mVideoOffset = -1;
    private long mAudioOffset = -1;
    /**
     * Number of GIF frames already added; the next frame is taken only once its time since
     * mVideoOffset reaches this many frame periods.
     */
    private long mGIFFrameIndex = 0;

    /**
     * 构造函数
     */
    public NeuEditor(NeuPlayer player) {
        mNeuPlayer = player;
    }

    /**
     * 设置编辑范围(for 切片，编辑，转码)
     *
     * @param fromInMs - 单位ms, 键值>= 0
     * @param toInMs   - 单位ms, 键值>= 0 且 > fromInMs
     */
    public void setEditRange(long fromInMs, long toInMs) {
        // Milliseconds become microseconds, the unit of render timestamps: 1500 ms becomes
        // 1,500,000 us.
        mFromTimestamp = fromInMs * 1000;
        mToTimestamp = toInMs * 1000;
    }

    /**
     * 设置预览用surface(for 编辑，转码)
     * 不设置，将不在预览界面(surface)上显示
     */
    public void setPreviewDisplay(SurfaceHolder holder) {
        mPreviewSurface = holder;
    }

    /**
     * 设置视频编码配置(for 全部)
     */
    public void setVideoConfig(DataType.AVCConfig config) {
        // For MP4 output, startAsync() overwrites this config's width, height and colour format.
        mAVCConfig = config;
    }

    /**
     * 设置视频编码配置(for 转GIF)
     */
    public void setGIFConfig(DataType.GIFConfig config) {
        mGIFConfig = config;
    }

    /**
     * 设置音频编码配置(for 全部)
     */
    public void setAudioConfig(DataType.AACConfig config) {
        mAACConfig = config;
    }

    /**
     * 设置输出文件(for 全部)
     */
    public void setOutputFile(DataType.FileFormat format, String path) {
        mOutputFormat = format;
        mOutputFile = path;
    }

    /**
     * 设置编辑完成回调接口(for 全部)
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    /**
     * 设置编辑错误回调接口(for 全部)
     */
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * 开始编辑(for 全部)
     */
    public boolean startAsync() {
        // Per-run state is reset here so the same editor can be started again. Encoders set to
        // null by stop() are recreated below.
        mMuxerStarted = false;
        mVideoIndex = -1;
        mAudioIndex = -1;
        mIsStop = false;
        mVideoOffset = -1;
        mAudioOffset = -1;

        int srcVideoWidth = mNeuPlayer.getVideoWidth();
        int srcVideoHeight = mNeuPlayer.getVideoHeight();

        if( mOutputFormat == DataType.FileFormat.MP4 ) {

            // 1. 视频编码器
            mAVCConfig.width = srcVideoWidth;
            mAVCConfig.height = srcVideoHeight;
            mAVCConfig.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            if( mAVCEncoder == null ) mAVCEncoder = new NeuAVCEncoder();
            mAVCEncoder.setConfig(mAVCConfig);
            // A failed encoder start returns false without calling the error listener and without
            // installing the render listener.
            if( !mAVCEncoder.start() ) return false;

            // 2. 音频编码器
            if( mAACEncoder == null ) mAACEncoder = new NeuAACEncoder();
            mAACEncoder.setConfig(mAACConfig);
            if( !mAACEncoder.start() ) return false;

            // 3. 容器
            boolean bStarted = false;
            try {
                // The muxer is created but not started here; each track is added when its encoder
                // yields its first non-config sample.
                mMediaMuxer = new MediaMuxer(mOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                bStarted = true;
            } catch (Exception ignored) {

            }
            if( !bStarted ) return notifyError(ERROR_OUTPUT, "cannot write " + mOutputFile);

            // Both streams must pass the range end before checkCompletion() finishes an MP4 run.
            mVideoEnded = false;
            mAudioEnded = false;

        }else if( mOutputFormat == DataType.FileFormat.GIF ){

            mVideoEnded = false;
            // A GIF has no audio, so completion waits on video alone.
            mAudioEnded = true;
            mGIFFrameIndex = 0;
            // The delay is in hundredths of a second, using integer division: frameRate 10 gives
            // 10 (0.1 s), frameRate 30 gives 3, and no frame rate gives 4.
            int delay = (mGIFConfig.frameRate > 0 ? 100 / mGIFConfig.frameRate : 4);//单位：1/100sec
            int gifW = srcVideoWidth;
            int gifH = srcVideoHeight;
            // Both a configured width and a configured height are needed to override the source
            // size; onMakeGIFHandler scales frames under the same condition.
            if( mGIFConfig.width > 0 && mGIFConfig.height > 0 ){
                gifW = mGIFConfig.width;
                gifH = mGIFConfig.height;
            }
            mGIFContext = LibNeuPlayer.gifCreate(mOutputFile,
                    gifW,
                    gifH,
                    256,
                    mGIFConfig.quality,
                    delay);
            if( mGIFContext == 0 ) return notifyError(ERROR_OUTPUT, "cannot write " + mOutputFile);
        }else{

            // Formats other than MP4 and GIF fail without calling the error listener.
            return false;

        }

        // From here on the whole edit is driven by the player's render callbacks; each runs under
        // its side's mutex so that stop() can wait for a write in progress.
        mNeuPlayer.setOnRenderListener(new NeuPlayer.OnRenderListener() {
            @Override
            public void onVideoRender(NeuPlayer player, long timestamp, int width, int height, int stride, int[] rgba) {
                synchronized (mMutexVideo) {
                    handleVideoRender(timestamp, width, height, stride, rgba);
                }
            }

            @Override
            public void onAudioRender(NeuPlayer player, long timestamp, int sampleRate, int channelCount, byte[] pcmData) {
                synchronized (mMutexAudio) {
                    handleAudioRender(timestamp, sampleRate, channelCount, pcmData);
                }
            }
        });

        return true;
    }

    /**
     * 强制停止编辑(for 全部)
     */
    public void stop() {
        // This is set before the mutexes are taken. A render callback blocked in a muxer wait loop
        // then exits and releases its mutex, which lets stop() proceed.
        mIsStop = true;
        synchronized (mMutexVideo) { // 防止写时停止，导致写崩溃
            if( mAVCEncoder != null ){
                mAVCEncoder.stop();
                mAVCEncoder = null;
            }
            if( mGIFContext != 0 ){
                LibNeuPlayer.gifDestroy(mGIFContext);
                mGIFContext = 0;
            }
        }
        synchronized (mMutexAudio) {
            if( mAACEncoder != null ){
                mAACEncoder.stop();
                mAACEncoder = null;
            }
        }
        // Errors from stopping or releasing the muxer are ignored, and the reference is cleared
        // either way, so a second stop() skips this block.
        if( mMediaMuxer != null ){
            try {
                mMediaMuxer.stop();
                mMediaMuxer.release();
            }catch(Exception ignored){
            }
            mMediaMuxer = null;
        }

        // Leaves both ended flags true, the same state as before startAsync().
        mVideoEnded = true;
        mAudioEnded = true;
    }

    /**
     * 查询进度(暂不支持)
     */
    public int getProgress(){
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // private methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    private boolean notifyError(int what, String message) {
        // Returns false in every case, so callers can return its result directly as a failure.
        if( mErrorListener != null ){
            mErrorListener.onError(this, ERROR_CATEGORY_EDITOR, what, message);
        }
        return false;
    }

    private void checkCompletion() {
        // This runs at the start of each render callback. Completion is therefore noticed on the
        // first callback after the second stream ends, not at the moment it ends.
        if( !mVideoEnded || !mAudioEnded ) return; // 1. 音视频都结束
        if (mIsStop) return; // 2. 已经停止
        // Setting mIsStop makes later render callbacks return early and posts the completion event
        // only once per run.
        mIsStop = true;
        mHandler.post(new CompletionEventRunnable(this));
    }

    /**
     * 跑在Player的解码线程
     */
    private void onMakeGIFHandler(long timestamp, int width, int height, int stride, int[] rgba){

        // Zero after stop() or after gifCreate failed; frames are then dropped.
        if( mGIFContext == 0 ) return;

        if( mVideoOffset == -1 ){
            mVideoOffset = timestamp;
        }

        // 未设置帧率时按默认的延时(4/100sec)取帧
        int frameRate = mGIFConfig.frameRate > 0 ? mGIFConfig.frameRate : 25;
        // Only frames whose offset time reaches the next slot are kept. With frameRate 10 the
        // slots are at 0, 100000 and 200000 us, so a source with frames 40000 us apart adds frames
        // at 0, 120000 and 200000 and skips the rest.
        if( (timestamp - mVideoOffset) < (mGIFFrameIndex * 1000000 / frameRate) ){
            return; // 不添加当前frame
        }

        mGIFFrameIndex ++;
        if( mGIFConfig.width > 0 && mGIFConfig.height > 0 ){

            // This buffer is allocated from the configured size, and reallocated when it is too
            // small for that size.
            if( mScaledRGBAData == null || mScaledRGBAData.length < mGIFConfig.width * mGIFConfig.height ){
                mScaledRGBAData = new int[mGIFConfig.width * mGIFConfig.height];
            }

            //图片缩放
            LibNeuPlayer.jni_scaleARGB(
                    width,
                    height,
                    rgba,
                    mGIFConfig.width, mGIFConfig.height,
                    mScaledRGBAData);

            // 添加缩放后的当前frame
            LibNeuPlayer.gifAddFrame(mGIFContext, mScaledRGBAData);

        }else{

            // 添加当前frame
            LibNeuPlayer.gifAddFrame(mGIFContext, rgba);
        }
    }

    private void onRecordVideoHandler(long timestamp, int width, int height, int stride, int[] rgba){

        // Null after stop(), so a callback that arrives later does nothing.
        if( mAVCEncoder == null ) return;

        // 1. 输入视频
        if( mVideoOffset == -1 ){
            mVideoOffset = timestamp;
        }

        // 转换视频数据为编码支持的格式
        long octs = timestamp - mVideoOffset;
        // A null frame tells the encoder the stream has ended; handleVideoRender passes null once
        // the range end is passed.
        if( rgba == null ){
            mAVCEncoder.write(octs, null);
        }else{
            // Planar 4:2:0 size with chroma rounded up for odd sizes: 640x360 gives 230400 +
            // 320*180*2 = 345600 bytes, and 3x3 gives 9 + 2*2*2 = 17.
            int yuvDataSize = width * height + ((width + 1) / 2) * ((height + 1) / 2) * 2;
            if( mYUVData == null || mYUVData.length < yuvDataSize ){
                mYUVData = new byte[yuvDataSize];
            }
            LibNeuPlayer.jni_convertARGB2YUV(width, height, rgba, 3, mYUVData);
            mAVCEncoder.write(octs, mYUVData);
        }

        // 2. 读取并写出
        while(true){

            // Passing the previous sample lets the encoder reuse it; null means no more output is
            // ready now.
            mVideoSample = mAVCEncoder.read(mVideoSample);
            if( mVideoSample == null ) break;

            // Codec-config samples are not written; the track is added from getOutputFormat()
            // instead.
            if(!mVideoSample.isCodecConfig){

                // 2.1 检测并设置视频轨道
                if( mVideoIndex == -1 ){
                    MediaFormat mediaFormat = mAVCEncoder.getOutputFormat();
                    // MediaMuxer needs every track added before start(), so this index is only
                    // recorded here. The muxer is started below once the audio index also exists.
                    mVideoIndex = mMediaMuxer.addTrack(mediaFormat);
                }

                // 2.2 等待 audio track ready
                while ( !mMuxerStarted && !mIsStop){
                    // 2.3 检测索引
                    if( mVideoIndex != -1 && mAudioIndex != -1 ) break;
                    // Blocks the decode thread, still holding mMutexVideo, until the audio side
                    // has added its track or stop() is called.
                    Util.msleep(10);
                }
                // When stopping, the sample already read is dropped.
                if( mIsStop ) break; // 发现中途停止了

                // 2.4 Muxer is ready
                if( !mMuxerStarted && mVideoIndex != -1 && mAudioIndex != -1 ){ // 此处只开启一次，减少wait
                    // Only the video path starts the muxer; the audio handler waits for this flag.
                    mMediaMuxer.start();
                    mMuxerStarted = true;
                }

                // 2.5 复制
                if (mVideoBuffer == null
                        || mVideoBuffer.capacity() < mVideoSample.size) {
                    // The buffer grows only when a sample exceeds its capacity, and never below
                    // 10*1024 bytes.
                    mVideoBuffer = ByteBuffer.allocate(Math.max(mVideoSample.size, 10*1024));
                }

                mVideoBuffer.clear();
                mVideoBuffer.put(mVideoSample.buffer, 0, mVideoSample.size);
                mVideoInfo.offset = 0;
                mVideoInfo.size = mVideoSample.size;
                mVideoInfo.flags = mVideoSample.flags;
                // Encoder timestamps pass through unchanged; they come from the offset-relative
                // times written above.
                mVideoInfo.presentationTimeUs = mVideoSample.timestamp;

                // 2.6 写出
                mMediaMuxer.writeSampleData(mVideoIndex, mVideoBuffer, mVideoInfo);

            }

        } // while
    }

    private void handleVideoRender(long timestamp, int width, int height, int stride, int[] rgba){

        // Also returns after completion, so nothing is written to encoders that are being
        // released.
        if( mIsStop ) return;

        checkCompletion();

        if( mFromTimestamp >= 0 ){
            if( timestamp < mFromTimestamp ){
                return;
            }else if( timestamp > mToTimestamp ){
                if (mOutputFormat == DataType.FileFormat.MP4) {
                    onRecordVideoHandler(timestamp, width, height, stride, null); // make EOS
                }
                mVideoEnded = true;
                return;
            }
        }

        // The preview is drawn from the same RGBA frame before encoding; a null canvas skips only
        // the on-screen drawing.
        if( mPreviewSurface != null ) { // 预览
            Canvas canvas = mPreviewSurface.lockCanvas();
            if( canvas != null ) {
                canvas.drawBitmap(rgba, 0, width, 0, 0, width, height, false, null);
                mPreviewSurface.unlockCanvasAndPost(canvas);
            }
        }

        if (mOutputFormat == DataType.FileFormat.MP4) { //编码
            onRecordVideoHandler(timestamp, width, height, stride, rgba);
        }
        else if (mOutputFormat == DataType.FileFormat.GIF) { //编码
            onMakeGIFHandler(timestamp, width, height, stride, rgba);
        }
    }

    private void onRecordAudioHandler(long timestamp, int sampleRate, int channelCount, byte[] pcmData){

        // Null after stop(), so late audio callbacks do nothing.
        if( mAACEncoder == null ) return;

        // 1. 输入音频
        if( mAudioOffset == -1 ){
            mAudioOffset = timestamp;
        }
        long octs = timestamp - mAudioOffset;
        // Each PCM block is written with its time relative to the first block, then all output
        // that is ready now is drained.
        mAACEncoder.write(octs, pcmData);

        // 2. 读取并写出
        while(true){

            mAudioSample = mAACEncoder.read(mAudioSample);
            if( mAudioSample == null ) break;

            if(!mAudioSample.isCodecConfig){

                // 2.1 检测并设置音频轨道
                if( mAudioIndex == -1 ){
                    MediaFormat mediaFormat = mAACEncoder.getOutputFormat();
                    mAudioIndex = mMediaMuxer.addTrack(mediaFormat);
                }

                // 2.2 等待 video & audio track ready
                while ( !mMuxerStarted && !mIsStop){
                    Util.msleep(10);
                }
                if( mIsStop ) break; // 发现中途停止了

                // 2.3 复制
                if (mAudioBuffer == null
                        || mAudioBuffer.capacity() < mAudioSample.size) {
                    // The buffer grows only when a sample exceeds its capacity, and never below
                    // 1024 bytes.
                    mAudioBuffer = ByteBuffer.allocate(Math.max(mAudioSample.size, 1024));
                }

                mAudioBuffer.clear();
                mAudioBuffer.put(mAudioSample.buffer, 0, mAudioSample.size);
                mAudioInfo.offset = 0;
                mAudioInfo.size = mAudioSample.size;
                mAudioInfo.flags = mAudioSample.flags;
                mAudioInfo.presentationTimeUs = mAudioSample.timestamp;

                // 2.4 写出
                mMediaMuxer.writeSampleData(mAudioIndex, mAudioBuffer, mAudioInfo);

            }

        } // while
    }

    private void handleAudioRender(long timestamp, int sampleRate, int channelCount, byte[] pcmData){

        if( mIsStop ) return;

        checkCompletion();

        if( mFromTimestamp >= 0 ){
            if( timestamp < mFromTimestamp ){
                return;
            }else if( timestamp > mToTimestamp ){
                // Audio past the range end is only marked ended; no end-of-stream write reaches
                // the AAC encoder here.
                mAudioEnded = true;
                return;
            }
        }

        if( mOutputFormat == DataType.FileFormat.MP4 ) {
            onRecordAudioHandler(timestamp, sampleRate, channelCount, pcmData);
        } else if (mOutputFormat == DataType.FileFormat.GIF) {
            // GIF不编码音频
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // private class methods
    //
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 编辑事件回调线程类
     */
    private class CompletionEventRunnable implements Runnable {
        /**
         * Posted by checkCompletion() and run on mHandler's thread. The encoders and muxer are
         * stopped and released before onCompletion is called.
         */
        private NeuEditor mEditor = null;
        //
        public CompletionEventRunnable(NeuEditor editor) {
            mEditor = editor;
        }
        @Override
        public void run() {
            // stop() always runs; the callback runs only when a completion listener is set.
            stop();
            if( mCompletionListener != null) {
                mCompletionListener.onCompletion(mEditor);
            }
        }
    }

}
