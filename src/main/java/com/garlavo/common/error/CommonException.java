package com.garlavo.common.error;

/**
 * A common checked exception.
 */
public class CommonException extends Exception {
    public CommonException() {
    }

    public CommonException(String detailMessage) {
        // Passes the message straight to Exception; no cause is attached.
        super(detailMessage);
    }

    public CommonException(
            Throwable throwable) {
        super(throwable);
    }

}
