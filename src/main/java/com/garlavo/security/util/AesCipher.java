package com.garlavo.security.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    
    /**
     * Decrypts the given byte array using AES with the
     * given key.
     *
     * @param encrypted encrypted message.
     * @param keyText the text whose UTF-8 bytes form the symmetric key.
     * @return the decrypted bytes, or null if decryption failed.
     * @throws java.io.UnsupportedEncodingException
     */
    public static byte[] decryptAes(final byte[] encrypted, final String keyText)
            throws UnsupportedEncodingException {
        // Stays null when any of the caught crypto exceptions occurs, for example when the input
        // length is not a multiple of 16 bytes. Callers must check for null. Only encoding errors
        // are thrown.
        byte[] decrypted = null;
        try {
            final SecretKeySpec key = createKey(keyText);
            final Cipher cipher = Cipher.getInstance("AES/ECB/pkcs7padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            decrypted = cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|IllegalBlockSizeException|BadPaddingException e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * Creates a 128-bit AES key from the first 16 UTF-8 bytes of the text,
     * padded with zeros.
     *
     * @param key the key text
     * @return the AES key
     */
    public static SecretKeySpec createKey(final String key) throws UnsupportedEncodingException {
        // The key is always 16 bytes: the first 16 UTF-8 bytes of the text, zero-filled when
        // shorter. "abc" gives 61 62 63 followed by 13 zero bytes. Six CJK characters (18 bytes)
        // are cut at byte 16, inside the sixth character. A null key throws at getBytes.
        final byte[] keyArr = new byte[16];
        Arrays.fill(keyArr, (byte) 0);
        final byte[] data = key.getBytes("UTF-8");
        System.arraycopy(data, 0, keyArr, 0, keyArr.length < data.length ? keyArr.length : data.length);
        return new SecretKeySpec(keyArr, "AES");
    }
}
