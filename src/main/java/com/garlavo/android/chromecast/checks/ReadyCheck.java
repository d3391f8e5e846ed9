package com.garlavo.android.chromecast.checks;

/**
 * Determines whether or not the instance is good and ready for use.
 */
public interface ReadyCheck
{
    /**
     * True only when the instance can be used as is; callers check this before use.
     */
    public boolean isReady();
}
