/*
 * Read-only view of a JSON tree node. It has a shared UNDEFINED sentinel and empty iterables that
 * serve as null-free results for missing members and childless nodes.
 */
package com.garlavo.engine.application.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public interface JsonValue extends Serializable
{
    JsonValue UNDEFINED = new UndefinedValue();

    Iterable<JsonValue> EMPTY_ITEMS = Collections.<JsonValue>emptySet();
    Iterable<String> EMPTY_NAMES = Collections.<String>emptySet();
    Iterable<JsonValue> EMPTY_VALUES = Collections.<JsonValue>emptySet();
    Iterable<Map.Entry<String, JsonValue>> EMPTY_ENTRIES = Collections.<Map.Entry<String, JsonValue>>emptySet();

    boolean isUndefined();

    boolean hasType(final int type);

    String getName();

    JsonValue get(String name);

    boolean has(String name);

    Object getValue();

    String asString();

    String format(ValueFormatter formatter);

    Iterable<Map.Entry<String, JsonValue>> entries();

    static final class JsonValues
    {
        /**
         * Lets callers always get a value back; the parser uses it so a null or blank source
         * yields UNDEFINED instead of null.
         */
        public static JsonValue orUndefined(JsonValue value)
        {
            return (value != null) ? value : UNDEFINED;
        }
    }
}
