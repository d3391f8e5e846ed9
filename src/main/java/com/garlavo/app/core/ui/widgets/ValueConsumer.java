/*
 * Single-method callback that receives a value to bind or act on.
 */
package com.garlavo.app.core.ui.widgets;

public interface ValueConsumer<T> {
    void accept(T value);
}
