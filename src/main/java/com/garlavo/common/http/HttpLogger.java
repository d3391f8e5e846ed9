/*
 * Writes HTTP request URLs, headers and body content to an SLF4J logger at info level, and
 * warnings at warn level. Each log call checks that info is enabled, takes the calling thread's
 * reusable buffer, writes a bracketed kind tag and the thread name, then adds the payload and logs
 * the result.
 */
package com.garlavo.common.http;

import java.lang.ref.SoftReference;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HttpLogger {
    /**
     * One buffer per thread, held softly so that memory pressure can reclaim it; acquireBuffer
     * recreates it when it has been cleared.
     */
    private static final ThreadLocal<SoftReference<StringBuffer>> buffers = new ThreadLocal<SoftReference<StringBuffer>>();
    private static Logger logger = LoggerFactory.getLogger("HttpDataService");

    public static boolean isEnabled() {
        return logger.isInfoEnabled();
    }

    public static void warn(String msg) {
        logger.warn(msg);
    }

    public static void logUrl(String url, boolean postMethod) {
        logUrl(url, null, postMethod);
    }

    /**
     * A non-null parameter list is logged as POST and a null list as GET.
     */
    public static void logUrl(String url, List<NameValuePair> params) {
        logUrl(url, params, params != null);
    }

    public static void logHeaders(String tag, Header[] headers) {
        StringBuffer buffer;

        if (!logger.isInfoEnabled()) {
            return;
        }

        buffer = acquireBuffer();

        buffer.append("[HEADER]");
        appendSeparator(buffer);
        appendThread(buffer);
        buffer.append(tag);
        // Each header goes on its own CRLF-separated line as name: value; a null array logs only
        // the tag.
        if (headers != null) {
            for (Header header : headers) {
                buffer.append("\r\n").append(header.getName()).append(": ").append(header.getValue());
            }
        }

        logger.info(buffer.toString());
    }

    public static void logContent(String message, String prefix, String content) {
        StringBuffer buffer;

        if (!logger.isInfoEnabled()) {
            return;
        }

        buffer = acquireBuffer();

        buffer.append("[CONTENT]");
        appendSeparator(buffer);
        appendThread(buffer);
        if (prefix != null) {
            buffer.append('[').append(prefix).append("] ");
        }
        buffer.append(message).append("\r\n").append(content);

        logger.info(buffer.toString());
    }


    private static void logUrl(String url, List<NameValuePair> params, boolean postMethod) {
        StringBuffer buffer;
        boolean queryStr;

        if (url == null || !logger.isInfoEnabled()) {
            return;
        }

        buffer = acquireBuffer();
        buffer.append("[URL]");
        appendSeparator(buffer);
        appendThread(buffer);
        buffer.append(postMethod ? "[POST] " : "[GET] ").append(url);
        if (params != null) {
            queryStr = !url.contains("?");
            for (NameValuePair pair : params) {
                if (pair == null) {
                    continue;
                }
                if (queryStr) {
                    buffer.append('?');
                    queryStr = false;
                } else {
                    buffer.append('&');
                }
                buffer.append(pair.getName()).append('=').append(pair.getValue());
            }
        }

        logger.info(buffer.toString());
    }

    private static void appendSeparator(StringBuffer buffer) {
        // no separator is written
    }

    private static void appendThread(StringBuffer buffer) {
        Thread currentThread;

        currentThread = Thread.currentThread();
        buffer.append("[").append(currentThread.getName()).append("]");
    }

    private static StringBuffer acquireBuffer() {
        SoftReference<StringBuffer> reference;
        StringBuffer buffer = null;

        reference = buffers.get();
        if (reference != null) {
            buffer = reference.get();
        }
        if (buffer == null) {
            buffer = new StringBuffer(64);
            buffers.set(new SoftReference<StringBuffer>(buffer));
        }
        // Resetting the length reuses capacity grown by earlier messages; the buffer is valid only
        // until the next log call on the same thread.
        buffer.setLength(0);

        return buffer;
    }

}
