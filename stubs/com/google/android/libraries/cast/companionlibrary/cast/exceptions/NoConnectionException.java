/*
 * Stand-in for the Cast Companion Library (not served): thrown when a request needs a receiver session
 * and there is none.
 */
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class NoConnectionException extends IOException {
    public NoConnectionException() {
        super("No connection to a cast device");
    }
}
