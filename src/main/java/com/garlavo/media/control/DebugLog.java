/*
 * Routes log messages to one replaceable LogSink and drops them while no sink is set or the sink
 * reports itself inactive. All methods synchronize on the class, so swapping the sink never
 * interleaves with a log call. The enabled flag is stored and also passed to the native player,
 * but the log methods check only whether the sink is ready.
 */
package com.garlavo.media.control;

public class DebugLog {
    public interface LogSink {
        void info(String format, CharSequence message);

        boolean isActive();

        void debug(String format, CharSequence message);

        void error(String format, CharSequence message);
    }

    private static LogSink sink;
    private static boolean enabled;

    public synchronized static void setSink(LogSink s) {
        DebugLog.sink = s;
    }

    public synchronized static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
        MediaPlayerManager.setNativeLogEnabled(enabled);
    }

    public synchronized static boolean isEnabled() {
        return enabled;
    }

    public synchronized static boolean isSinkReady() {
        return sink != null && sink.isActive();
    }

    /**
     * message must be non-null whenever the sink is ready, because toString is called on it before
     * forwarding.
     */
    public synchronized static void logInfo(String format, CharSequence message) {
        if (isSinkReady()) {
            sink.info(format, message.toString());
        }
    }

    public synchronized static void logDebug(String format, CharSequence message) {
        if (isSinkReady()) {
            sink.debug(format, message.toString());
        }
    }

    public synchronized static void logError(String format, CharSequence message) {
        if (isSinkReady()) {
            sink.error(format, message.toString());
        }
    }
}
