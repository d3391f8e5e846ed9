/*
 * Stand-in for the IMA SDK's AdsRequest (the served IMA SDK has another API): the VAST ad tag URL
 * and the container that plays the ad.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {

    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return adDisplayContainer;
    }
}
