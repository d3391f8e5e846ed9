/*
 * Marker for leaf values; it adds nothing beyond a named JSON value.
 */
package com.garlavo.engine.application.data;

public interface JsonPrimitive extends NamedJsonValue
{
}
