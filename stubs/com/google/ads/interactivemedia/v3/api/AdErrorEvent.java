/*
 * Stand-in for the IMA SDK's AdErrorEvent (the served IMA SDK has another API): sent when a request
 * brings no ad or the ad fails to play.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    /**
     * Only text here, no AdError.
     */
    private final String message;

    public AdErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdErrorEvent[" + message + "]";
    }
}
