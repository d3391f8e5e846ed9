/*
 * A base for loggers that forwards to an SLF4J logger and puts a fixed bracketed tag, followed by
 * an optional bracketed sub-tag, in front of every message. The values are passed through
 * unchanged, so the usual SLF4J {} placeholders in the message are filled from them.
 */
package com.garlavo.notification.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLogger implements Logger2 {
    private final Logger logger;
    private final String prefix;

    /**
     * A null subTag leaves the prefix as the fixed tag alone. Otherwise "[subTag]" follows the
     * fixed tag.
     */
    public BaseLogger(String name, String subTag) {
        logger = LoggerFactory.getLogger(name);

        prefix = "[4.1.1]" + (subTag == null ? "" : ("[" + subTag + "]"));
    }

    @Override
    public void info(String log, Object... values) {
        // The prefix is joined to the format string before SLF4J substitutes values, so a "{}"
        // inside subTag would also be treated as a placeholder.
        logger.info(prefix + log, values);
    }

    @Override
    public void info(String log) {
        logger.info(prefix + log);
    }

    @Override
    public void warn(String log) {
        logger.warn(prefix + log);
    }

    @Override
    public void warn(String log, Object... values) {
        logger.warn(prefix + log, values);
    }

    @Override
    public void error(String log, Object... values) {
        logger.error(prefix + log, values);
    }

    @Override
    public void error(String log) {
        logger.error(prefix + log);
    }
}
