package com.garlavo.media.core;

/**
 * Receives the closed caption samples of the stream being played, and its position so that the
 * samples are shown at their time.
 */
public interface ClosedCaptionRender {
    /**
     * time is the sample's presentation time; the renderer holds the sample until updatePosition
     * reaches it.
     */
    void postSample(long time, String text);

    void updatePosition(long position);

    void reset();
}
