/*
 * Stand-in for the IMA SDK's AdEvent (the served IMA SDK has another API): the events the AdsManager
 * stand-in sends while its ad loads and plays.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    public enum AdEventType {
        LOADED,
        STARTED,
        PAUSED,
        RESUMED,
        COMPLETED,
        ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType type;

    public AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AdEvent[type=" + type + "]";
    }
}
