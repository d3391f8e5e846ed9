/*
 * Declares refresh and reset for implementers, with no behavior of its own.
 */
package com.garlavo.app.core.util;

public interface Refreshable {
    void refresh();
    void reset();
}
