/*
 * Wraps the exports object of a loaded script so Java can call its track and trackMedia functions
 * with a parameter map and read an optional settings object. The constructor checks the object's
 * shape once and throws ScriptException if it does not fit, so a built tracker always holds both
 * functions. Each call turns the Java map into a plain JavaScript object, runs the function on the
 * runner's Rhino context with the exports as scope and this, and turns the returned object back
 * into a key-sorted map of strings. Failures inside a call are printed and give a null result
 * rather than an exception.
 */
package com.garlavo.android.tracking.js;

import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;

public class ScriptTracker
{

    private final ScriptRunner engine;

    private final Scriptable scriptable;

    private final Function trackFunction;

    private final Function trackMediaFunction;

    private final Scriptable settings;

    ScriptTracker(ScriptRunner engine, Object raw) {
        this.engine = engine;

        if (!(raw instanceof Scriptable)) {
            throw new ScriptException("Raw object should be an instance of Scriptable.");
        }

        scriptable = (Scriptable) raw;

        // A missing property reads as Scriptable.NOT_FOUND; it and null both leave settings null,
        // so getSetting then returns null for every key, while a present value that is not an
        // object is rejected.
        Object settings = scriptable.get("settings", scriptable);
        if (settings != null && settings != Scriptable.NOT_FOUND) {
            if ((settings instanceof Scriptable)) {
                this.settings = (Scriptable) settings;
            } else {
                throw new ScriptException("settings should be an instance of Scriptable.");
            }
        } else {
            this.settings = null;
        }

        // A missing property comes back as Scriptable.NOT_FOUND, which is not a Function, so it
        // raises the second error; the null branch is reached only when the property is read as
        // null.
        Object track = scriptable.get("track", scriptable);
        if (track == null) {
            throw new ScriptException("No track function.");
        } else if (track instanceof Function) {
            trackFunction = (Function) track;
        } else {
            throw new ScriptException("track should be a native function.");
        }

        Object trackMedia = scriptable.get("trackMedia", scriptable);
        if (trackMedia == null) {
            throw new ScriptException("No trackMedia function.");
        } else if (trackMedia instanceof Function) {
            trackMediaFunction = (Function) trackMedia;
        } else {
            throw new ScriptException("trackMedia should be a native function.");
        }
    }

    /**
     * Returns null for JavaScript undefined and for Rhino tag values such as NOT_FOUND on absent
     * keys; numbers go through toStringValue, so a setting of 30 comes back as "30" and not
     * "30.0".
     */
    public String getSetting(String key) {
        if (settings != null) {
            Object val = settings.get(key, settings);

            if (val != null
                    && !(val instanceof Undefined)
                    && !(val instanceof UniqueTag)) {
                return toStringValue(val);
            }
        }

        return null;
    }

    public Map<String, String> track(Map<String, ?> params) {
        return invokeTrack(trackFunction, params);
    }

    public Map<String, String> trackMedia(Map<String, ?> params) {
        return invokeTrack(trackMediaFunction, params);
    }

    /**
     * The exports object serves as both scope and this, so the function can use this to reach its
     * own module's members. Any exception is printed and leaves the result null, and a result that
     * is not a non-empty object is also null, so null means both failure and nothing returned.
     */
    private Map<String, String> invokeTrack(Function function, Map<String, ?> params) {
        Map<String, String> out = null;

        try {
            Object result = function.call(engine.getJsContext(), scriptable, scriptable, new Object[]{ toNativeMap(params) });

            out = toStringMap(result);
        } catch (Exception e) {
            e.printStackTrace();

            if (engine.isReady()) {
            }
        }

        return out;
    }

    /**
     * Copies each entry unchanged onto a new NativeObject that has no prototype or parent scope;
     * values go over as Java objects without conversion, and a null or empty map gives an empty
     * object, never null.
     */
    private static NativeObject toNativeMap(Map<String, ?> map) {
        NativeObject out = new NativeObject();

        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                out.put(entry.getKey(), out, entry.getValue());
            }
        }

        return out;
    }

    /**
     * Only a NativeObject result is read, and anything else or an object with no properties gives
     * null; entries with null values are dropped, and the TreeMap keeps keys in sorted order.
     */
    private static Map<String, String> toStringMap(Object obj) {
        Map<String, String> out = null;

        if (obj instanceof NativeObject) {
            NativeObject nativeMap = (NativeObject) obj;

            if (nativeMap.size() != 0) {
                out = new TreeMap<>();

                for(Map.Entry<Object, Object> entry : nativeMap.entrySet()) {
                    Object val = entry.getValue();
                    if (val != null) {
                        out.put(entry.getKey().toString(), toStringValue(val));
                    }
                }
            }
        }

        return out;
    }

    /**
     * Whole-number doubles are printed without a fraction, so 3.0 gives "3" while 2.5 stays "2.5";
     * a double beyond the long range is clamped by longValue, so it no longer equals d and falls
     * through to toString.
     */
    private static String toStringValue(Object obj) {
        if (obj instanceof Double) {
            Double d = (Double) obj;
            long l = d.longValue();

            if (l == d) {
                return String.valueOf(l);
            }
        }

        return obj.toString();
    }
}
