/*
 * Stand-in for the NeuPlayer engine's render taps (native decode threads, not rebuilt): while the
 * player plays, two threads hand the render listener what it plays. The video thread takes the
 * source's frames (MediaMetadataRetriever) at each frame time the playback position passes and
 * hands them as ARGB; the audio thread decodes the source's first audio track (MediaExtractor,
 * MediaCodec) up to the playback position and hands it as PCM. Timestamps are in microseconds.
 */
package com.garlavo.media.core;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

final class RenderFeed {
    /** Frame time used when the source does not give its frame count: 25 frames a second. */
    private static final long DEFAULT_FRAME_US = 40000;
    private static final long CODEC_TIMEOUT_US = 10000;
    /** A position this far past the next frame time is a seek, not playback. */
    private static final long SEEK_US = 2000000;

    private final NeuPlayer mPlayer;
    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final NeuPlayer.OnRenderListener mListener;
    private volatile boolean mRunning;

    RenderFeed(NeuPlayer player, String url, Map<String, String> headers, NeuPlayer.OnRenderListener listener) {
        mPlayer = player;
        mUrl = url;
        mHeaders = headers != null ? headers : new HashMap<String, String>();
        mListener = listener;
    }

    void start() {
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedVideo();
            }
        }, "NeuPlayer-video").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedAudio();
            }
        }, "NeuPlayer-audio").start();
    }

    void stop() {
        mRunning = false;
    }

    private long positionUs() {
        return mPlayer.getCurrentPosition() * 1000L;
    }

    private void feedVideo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (mUrl.contains("://")) {
                retriever.setDataSource(mUrl, mHeaders);
            } else {
                retriever.setDataSource(mUrl);
            }
            long frameUs = DEFAULT_FRAME_US;
            long count = Util.String2int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            long duration = Util.String2int(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (count > 0 && duration > 0) {
                frameUs = duration * 1000L / count;
            }
            long next = positionUs() / frameUs * frameUs;
            int[] argb = new int[0];
            while (mRunning) {
                long position = positionUs();
                if (position < next - frameUs || position > next + SEEK_US) {
                    next = position / frameUs * frameUs; // sought
                }
                while (mRunning && next <= position) {
                    Bitmap frame = retriever.getFrameAtTime(next, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (frame != null) {
                        int width = frame.getWidth();
                        int height = frame.getHeight();
                        if (argb.length != width * height) {
                            argb = new int[width * height];
                        }
                        frame.getPixels(argb, 0, width, 0, 0, width, height);
                        mListener.onVideoRender(mPlayer, next, width, height, width, argb);
                    }
                    next += frameUs;
                }
                Util.msleep(5);
            }
        } catch (RuntimeException e) {
            NLog.exception(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void feedAudio() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(mUrl, mHeaders);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat track = extractor.getTrackFormat(i);
                String mime = track.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = track;
                }
            }
            if (format == null) {
                return;
            }
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long frames = 0; // 16-bit PCM frames handed so far: the audio clock
            boolean inputDone = false;
            while (mRunning) {
                long timestamp = frames * 1000000L / sampleRate;
                if (timestamp > positionUs()) {
                    Util.msleep(5);
                    continue;
                }
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(CODEC_TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, timestamp, 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat output = decoder.getOutputFormat();
                    if (output.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = output.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (output.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = output.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } else if (out >= 0) {
                    if (info.size > 0) {
                        ByteBuffer buffer = decoder.getOutputBuffer(out);
                        byte[] pcm = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(pcm);
                        mListener.onAudioRender(mPlayer, timestamp, sampleRate, channels, pcm);
                        frames += info.size / (2 * channels);
                    }
                    decoder.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            NLog.exception(e);
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception ignored) {
                }
            }
            extractor.release();
        }
    }
}
