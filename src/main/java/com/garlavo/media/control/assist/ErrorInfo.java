/*
 * Holds an error message for display; setMessage clears any stored cause and returns this so calls
 * can be chained.
 */
package com.garlavo.media.control.assist;

public class ErrorInfo {
    private Throwable cause;
    private CharSequence message;

    public ErrorInfo setMessage(CharSequence message) {
        this.cause = null;
        this.message = message;
        return this;
    }

    public CharSequence getMessage() {
        return message;
    }
}
