/*
 * Checked exception for cache failures, with or without a message.
 */
package com.garlavo.common.exception;

/**
 * Cache exception
 */
public class CacheException extends Exception {

    public CacheException() {
        super();
    }

    public CacheException(String msg) {
        super(msg);
    }
}
