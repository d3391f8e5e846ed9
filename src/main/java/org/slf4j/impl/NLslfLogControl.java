package org.slf4j.impl;

/**
 * Decides which messages of the app's slf4j binding reach android.util.Log.
 */
public abstract class NLslfLogControl {

    /**
     * @param tag the android.util.Log tag of the logger
     * @param level an android.util.Log priority (Log.VERBOSE to Log.ERROR)
     * @return true if a message of this level is written
     */
    public abstract boolean isLoggable(String tag, int level);
}
