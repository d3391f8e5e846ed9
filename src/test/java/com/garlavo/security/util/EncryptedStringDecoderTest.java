package com.garlavo.security.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encrypted form of the remote configuration feed: Base64 text of AES/ECB cipher bytes, keyed
 * by the first 16 bytes of the built-in key.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedStringDecoderTest {

    private static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return java.util.Base64.getMimeEncoder().encodeToString(
                cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void decryptsBase64FeedAndFailsToEmptyText() throws Exception {
        String json = "{\"base\":{\"s\":[{\"nlid\":\"nl.app.greeting\",\"params\":{\"title\":\"Caf&eacute; &amp; m&aacute;s\"}}]}}";
        String key = "0123456789abcdef-long-key";
        // the MIME form wraps lines every 76 characters; the feed text may carry such breaks
        String feed = encrypt(key, json);
        // The decoded text has "&amp;" turned into "&", while "&eacute;" and "&aacute;" stay as
        // written.
        assertEquals(json.replace("&amp;", "&"), EncryptedStringDecoder.decrypt(key, feed));

        // text that is not Base64, and Base64 that is not a cipher text of this key
        assertEquals("", EncryptedStringDecoder.decrypt(key, "not*base64!"));
        // The same text under another 16-byte key must also come back as empty text, not an
        // exception.
        assertEquals("", EncryptedStringDecoder.decrypt(key, encrypt("another-key-0000", json)));
    }
}
