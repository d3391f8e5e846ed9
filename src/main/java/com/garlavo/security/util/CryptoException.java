/*
 * Checked exception for cryptographic failures, with or without a detail message.
 */
package com.garlavo.security.util;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String detailMessage) {
        super(detailMessage);
    }
}
