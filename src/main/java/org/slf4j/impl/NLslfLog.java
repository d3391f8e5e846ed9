/*
 * Maps each slf4j level to an android.util.Log priority: trace to VERBOSE, debug to DEBUG, and
 * info, warn and error to their own. Plain messages go through log, which checks the level,
 * appends any throwable's stack trace and prints. Formatted calls go through format, which checks
 * first so that no formatting work happens for a suppressed level, then hands the text and any
 * trailing throwable to log. The static logControl is shared by every logger and can be swapped at
 * any time.
 */
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * The app's slf4j logger: writes to android.util.Log under a tag made from the logger name, as
 * the installed NLslfLogControl allows. With no control installed, android.util.Log.isLoggable
 * decides.
 */
public class NLslfLog extends MarkerIgnoringBase {

    private static final long serialVersionUID = 1L;

    /**
     * Longest tag android.util.Log accepts before API 26.
     */
    private static final int MAX_TAG_LENGTH = 23;

    /**
     * Volatile so that a control installed from one thread is seen by loggers on other threads;
     * null means Log.isLoggable decides.
     */
    private static volatile NLslfLogControl logControl;

    public static void setLogControl(NLslfLogControl control) {
        logControl = control;
    }

    private final String tag;

    /**
     * Sets the name field inherited from the slf4j base class; the tag is computed once here
     * rather than on each call.
     */
    NLslfLog(String name) {
        this.name = name;
        this.tag = createTag(name);
    }

    /**
     * The simple class name of the logger name, cut to the length android.util.Log accepts.
     */
    static String createTag(String name) {
        String tag = name != null ? name : "";
        int dot = tag.lastIndexOf('.');
        // Cuts after the last dot only when something follows it, so "com.garlavo.media.Player"
        // gives "Player" but "a.b." keeps the whole name.
        if (dot != -1 && dot < tag.length() - 1) {
            tag = tag.substring(dot + 1);
        }
        // A 30-character simple name keeps its first 23 characters; a null name becomes an empty
        // tag.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    private boolean isLoggable(int level) {
        // Read into a local once, so a concurrent setLogControl cannot change the control between
        // the null check and the call.
        NLslfLogControl control = logControl;
        return control != null ? control.isLoggable(tag, level) : Log.isLoggable(tag, level);
    }

    private void log(int level, String message, Throwable t) {
        if (isLoggable(level)) {
            if (t != null) {
                // The stack trace goes on a new line after the message; a null message gets an
                // empty prefix here rather than the text "null".
                message = (message != null ? message : "") + '\n' + Log.getStackTraceString(t);
            }
            // A null message with no throwable is printed as the text "null".
            Log.println(level, tag, message != null ? message : "null");
        }
    }

    private void format(int level, String format, Object... arguments) {
        // The check repeats in log, but doing it here first skips formatting for messages that
        // would be dropped.
        if (isLoggable(level)) {
            // MessageFormatter fills each {} with the next argument and returns a leftover
            // trailing Throwable as the tuple's throwable, so error("x {}", a, e) also logs e's
            // stack trace.
            FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
            log(level, tuple.getMessage(), tuple.getThrowable());
        }
    }

    @Override
    public boolean isTraceEnabled() {
        return isLoggable(Log.VERBOSE);
    }

    @Override
    public void trace(String msg) {
        log(Log.VERBOSE, msg, null);
    }

    @Override
    public void trace(String format, Object arg) {
        format(Log.VERBOSE, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        format(Log.VERBOSE, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        format(Log.VERBOSE, format, arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        log(Log.VERBOSE, msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLoggable(Log.DEBUG);
    }

    @Override
    public void debug(String msg) {
        log(Log.DEBUG, msg, null);
    }

    @Override
    public void debug(String format, Object arg) {
        format(Log.DEBUG, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        format(Log.DEBUG, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        format(Log.DEBUG, format, arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLoggable(Log.INFO);
    }

    @Override
    public void info(String msg) {
        log(Log.INFO, msg, null);
    }

    @Override
    public void info(String format, Object arg) {
        format(Log.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        format(Log.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        format(Log.INFO, format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(Log.INFO, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLoggable(Log.WARN);
    }

    @Override
    public void warn(String msg) {
        log(Log.WARN, msg, null);
    }

    @Override
    public void warn(String format, Object arg) {
        format(Log.WARN, format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        format(Log.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... arguments) {
        format(Log.WARN, format, arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(Log.WARN, msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLoggable(Log.ERROR);
    }

    @Override
    public void error(String msg) {
        log(Log.ERROR, msg, null);
    }

    @Override
    public void error(String format, Object arg) {
        format(Log.ERROR, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        format(Log.ERROR, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        format(Log.ERROR, format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(Log.ERROR, msg, t);
    }
}
