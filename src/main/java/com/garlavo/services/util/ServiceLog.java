/*
 * Wraps android.util.Log for the service. Every message is dropped unless the static enabled flag
 * is true, and tags take the form NLService or NLService_<subTag>. Info and URL lines are built in
 * a reusable per-thread buffer, prefixed with the version and the current thread name, and logged
 * at info level. Errors are logged at error level with only the version prefix. Every logUrl
 * overload ends in logUrlRequest.
 */
package com.garlavo.services.util;

import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.Map;

public class ServiceLog {

    private static final String TAG = "NLService";
    private static final String VERSION = "1.6.3";

    /**
     * Each thread gets its own buffer, so reusing it never mixes text from concurrent callers. The
     * soft reference lets the collector reclaim the buffer under memory pressure, and obtainBuffer
     * then makes a new one.
     */
    private static final ThreadLocal<SoftReference<StringBuffer>> buffers = new ThreadLocal<SoftReference<StringBuffer>>();

    /**
     * Volatile so that a change made on one thread is seen at once by all logging threads.
     */
    private volatile static boolean enabled = false;

    /**
     * A null message is skipped; for example, subTag "AUTH" logs under NLService_AUTH as "[1.6.3]"
     * followed directly by the message.
     */
    public static void logError(String subTag, String message) {
        if(message == null || !enabled) return;
        Log.e(tagFor(subTag), formatMessage(message));
    }

    public static void logUrl(String url) {
        logUrl(url, false);
    }

    public static void logUrl(String url, boolean isPost) {
        logUrlRequest(url, null, isPost);
    }

    public static void logUrl(String url, Map<String, String> params) {
        // A non-null params map labels the request POST and appends its entries as a query string.
        logUrlRequest(url, params, params != null);
    }

    public static void logInfo(String info) {
        logInfo(null, info);
    }

    /**
     * The tag is always NLService_CONTENT; subTag goes into the text instead, giving for example
     * "[1.6.3][main][Player] started".
     */
    public static void logInfo(String subTag, String info) {
        if(!enabled) return;
        StringBuffer buffer = obtainBuffer();
        appendVersion(buffer);
        appendThreadName(buffer);
        if(subTag != null) {
            buffer.append('[').append(subTag).append("] ");
        }
        buffer.append(info);
        Log.i(tagFor("CONTENT"), buffer.toString());
    }

    private static void logUrlRequest(String url, Map<String, String> params, boolean isPost) {
        if(url == null || !enabled) return;
        StringBuffer buffer = obtainBuffer();
        appendVersion(buffer);
        appendThreadName(buffer);
        buffer.append(isPost ? "[POST] " : "[GET] ").append(url);
        if(params != null) {
            // The first parameter opens with '?' only if the url has none yet, so "/a?x=1" with
            // {y=2} becomes "/a?x=1&y=2". Parameter order follows the map's iteration order.
            boolean yes = !url.contains("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if(entry == null) continue;
                if(yes) {
                    buffer.append('?');
                    yes = false;
                } else {
                    buffer.append('&');
                }
                buffer.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        Log.i(tagFor("URL"), buffer.toString());
    }

    private static String tagFor(String subTag) {
        // A null subTag yields the bare NLService tag.
        return subTag != null ? TAG + "_" + subTag : TAG;
    }


    private static String formatMessage(String message) {
        return "[" + VERSION + "]" + message;
    }

    private static void appendVersion(StringBuffer buffer) {
        buffer.append('[').append(VERSION).append(']');
    }

    private static void appendThreadName(StringBuffer buffer) {
        Thread thread = Thread.currentThread();
        buffer.append("[").append(thread.getName()).append("]");
    }

    /**
     * setLength(0) clears the previous message because the same buffer is reused for every call on
     * a thread; 64 is only the starting capacity.
     */
    private static StringBuffer obtainBuffer() {
        StringBuffer buffer = null;
        SoftReference<StringBuffer> softReference = buffers.get();
        if(softReference != null) {
            buffer = softReference.get();
        }
        if(buffer == null) {
            buffer = new StringBuffer(64);
            softReference = new SoftReference<StringBuffer>(buffer);
            buffers.set(softReference);
        }
        buffer.setLength(0);
        return buffer;
    }

}
