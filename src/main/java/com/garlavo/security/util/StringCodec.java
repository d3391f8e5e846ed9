package com.garlavo.security.util;

import android.util.Base64;

/**
 * Text form of the encrypted configuration feed: the cipher bytes travel as Base64 text.
 */
public class StringCodec {

    /**
     * Turns the Base64 text of an encrypted feed back into the cipher bytes. Line breaks and
     * other whitespace in the text are ignored.
     *
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] decode(final String text) {
        // Base64.DEFAULT selects the standard alphabet.
        return Base64.decode(text, Base64.DEFAULT);
    }
}
