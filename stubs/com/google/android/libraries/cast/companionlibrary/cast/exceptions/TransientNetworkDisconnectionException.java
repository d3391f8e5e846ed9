/*
 * Stand-in for the Cast Companion Library (not served): thrown when the receiver session is suspended
 * (connection lost for a while) at the time of a request.
 */
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class TransientNetworkDisconnectionException extends IOException {
    public TransientNetworkDisconnectionException() {
        super("The connection to the cast device is suspended");
    }
}
