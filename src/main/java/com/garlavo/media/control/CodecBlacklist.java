/*
 * Each method hands its arguments straight to a static NeuPlayer call, skipping a null array and
 * any pair whose model or manufacturer is null or empty.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

import com.garlavo.media.core.NeuPlayer;

/**
 * Registers OMX codecs and device models to be blacklisted by the native player.
 */
public final class CodecBlacklist {

    public static void addOmxBlacklist(final String codecName) {
        NeuPlayer.addOMXBlacklist(codecName);
    }

    /**
     * Array elements are passed on one by one, in order, with no checks of their own.
     */
    public static void addOmxBlacklists(final String[] codecNames) {
        if (codecNames != null) {
            for (String codecName : codecNames) {
                addOmxBlacklist(codecName);
            }
        }
    }

    public static void addModelBlacklist(final String model, final String manufacturer) {
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(manufacturer)) {
            NeuPlayer.addModelBlacklist(model, manufacturer);
        }
    }
}
