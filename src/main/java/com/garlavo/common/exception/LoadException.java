/*
 * Checked exception for load failures, offering the four usual Exception constructor forms for
 * message and cause combinations.
 */
package com.garlavo.common.exception;

/**
 * Load exception
 */
public class LoadException extends Exception {

    public LoadException() {
    }

    public LoadException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public LoadException(String msg) {
        super(msg);
    }

    public LoadException(Throwable throwable) {
        super(throwable);
    }
}
