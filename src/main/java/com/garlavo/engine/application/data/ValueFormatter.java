/*
 * Turns a value into text, given a default to fall back on.
 */
package com.garlavo.engine.application.data;

public interface ValueFormatter
{
    String format(JsonValue value, String defValue);
}
