/*
 * Stand-in for the IMA SDK's AdDisplayContainer (the served IMA SDK has another API): the app's
 * player of the ad media and the view group that hosts the ad UI.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Here a class; IMA's is an interface.
 */
public class AdDisplayContainer {

    private VideoAdPlayer player;
    private ViewGroup adContainer;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public VideoAdPlayer getPlayer() {
        return player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
