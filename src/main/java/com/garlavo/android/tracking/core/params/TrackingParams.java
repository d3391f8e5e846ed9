/*
 * Mutable string-keyed bag of tracking values, with typed put overloads that box primitives and
 * return this for chaining. Subclasses build named setters on the protected Object put. toMap and
 * the copy constructor copy the map shallowly, so the copies share the value objects.
 */
package com.garlavo.android.tracking.core.params;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrackingParams implements Serializable {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public TrackingParams() {}

    public TrackingParams(final TrackingParams other) {
        // A null other leaves the new instance empty, because putAll ignores null.
        putAll(other);
    }

    public TrackingParams put(String param, boolean value) {
        return put(param, Boolean.valueOf(value));
    }

    public TrackingParams put(String param, int value) {
        return put(param, Integer.valueOf(value));
    }

    public TrackingParams put(String param, long value) {
        return put(param, Long.valueOf(value));
    }

    public TrackingParams put(String param, float value) {
        return put(param, Float.valueOf(value));
    }

    public TrackingParams put(String param, String value) {
        return put(param, (Object) value);
    }

    protected TrackingParams put(String param, Object value) {
        // Null values are kept as entries, which get cannot tell apart from absent keys.
        values.put(param, value);
        return this;
    }

    public TrackingParams putAll(Map<String, Object> map) {
        if (map != null) {
            values.putAll(map);
        }
        return this;
    }

    public TrackingParams putAll(TrackingParams params) {
        if (params != null) {
            values.putAll(params.values);
        }
        return this;
    }

    public Object get(String param) {
        return values.get(param);
    }

    public String getString(String param) {
        return getString(param, null);
    }

    public String getString(String param, String defaultValue) {
        final Object value = get(param);
        // Non-string values go through toString, so an Integer 5 gives "5"; a null or missing
        // value gives defaultValue.
        return value != null ? value instanceof String ? (String) value : value.toString() : defaultValue;
    }

    public boolean isValueEqual(String param, Object value) {
        return valuesEqual(get(param), value);
    }

    public static boolean valuesEqual(final Object a, final Object b) {
        // Two nulls count as equal, so isValueEqual(key, null) is true for an absent key.
        return a != null ? a.equals(b) : b == null;
    }

    public void copyTo(Map<String, Object> map) {
        if (map != null) {
            // Keys already in the target map are overwritten.
            map.putAll(values);
        }
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        copyTo(map);
        return map;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
