package com.garlavo.media.core;

/**
 * Receives the bitmap subtitle samples of the stream being played.
 */
public interface SubtitleRender {
    void videoSizeChanged(int width, int height);

    void reset();

    /**
     * Only the first size bytes of data form the sample; x, y, width and height place it on the
     * video.
     */
    void postSample(int codec, int x, int y, int width, int height, byte[] data, int size);
}
