/*
 * Stand-in for the IMA SDK's AdsManagerLoadedEvent (the served IMA SDK has another API): hands the
 * manager of a loaded ad to the AdsLoader's listeners.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    public AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
