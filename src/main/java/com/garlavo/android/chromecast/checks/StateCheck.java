/*
 * Declares queries for whether a player is idle, playing or paused.
 */
package com.garlavo.android.chromecast.checks;

public interface StateCheck
{
    public boolean isIdle();

    public boolean isPlaying();

    public boolean isPaused();
}
