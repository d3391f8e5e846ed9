package com.garlavo.common.error;

/**
 * A common unchecked exception; parsers throw it without declaring it.
 */
public class CommonException extends RuntimeException {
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
