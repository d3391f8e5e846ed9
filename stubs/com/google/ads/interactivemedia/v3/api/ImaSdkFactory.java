/*
 * Stand-in for the IMA SDK's ImaSdkFactory (the served IMA SDK has another API): creates the
 * stand-in loader, settings, display container and request.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdsLoader createAdsLoader(Context context, ImaSdkSettings settings) {
        return new AdsLoader(context, settings);
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
