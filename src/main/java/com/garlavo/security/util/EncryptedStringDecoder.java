/*
 * Turns an encoded, AES-encrypted string into text: StringCodec.decode yields bytes,
 * AesCipher.decryptAes decrypts them with the key text, the result is read as UTF-8, and common
 * HTML entities are replaced. Every failure ends in an empty string, never an exception.
 */
package com.garlavo.security.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class EncryptedStringDecoder {
    
    // AES Encryption Codec.
    public static String decrypt(final String key, final String enc) {
        byte[] decoded = null;
        try {
            decoded = StringCodec.decode(enc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            byte[] unescaped = null;
            if (decoded == null) {
                return "";
            }
            unescaped = AesCipher.decryptAes(decoded, key);
            String result = "";
            // decryptAes returns null when decryption fails, which leaves result empty, and
            // unescapeHtml then also returns an empty string.
            if (unescaped != null) {
                result = new String(unescaped, "UTF-8");
            }
            return unescapeHtml(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String unescapeHtml(final String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // Replacements run in sequence, so a double-escaped entity is undone twice: &amp;lt;
        // becomes &lt; and then <.
        return string.replace("&lsquo;", "‘")
                .replace("&rsquo;", "’")
                .replace("&ldquo;", "“")
                .replace("&rdquo;", "”")
                .replace("&trade;", "?")
                .replace("&amp;", "&")
                .replace("&frasl;", "/")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&hellip;", "…")
                .replace("&ndash;", "–")
                .replace("&quot;", "\"")
                .replace("&nbsp;", " ");
    }
}
