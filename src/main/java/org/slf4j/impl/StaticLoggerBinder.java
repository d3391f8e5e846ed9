/*
 * Gives slf4j's LoggerFactory the one binder instance, whose factory hands out a cached NLslfLog
 * per logger name, so repeated getLogger calls for one name return the same object.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.spi.LoggerFactoryBinder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Binds slf4j-api 1.7 to NLslfLog: LoggerFactory finds this class by name.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

    /**
     * The slf4j API version this binding is written against; read by LoggerFactory.
     */
    public static String REQUESTED_API_VERSION = "1.6.99";

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    public static final StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    /**
     * Created once with the singleton, so every caller shares one logger cache.
     */
    private final ILoggerFactory loggerFactory = new NLslfLoggerFactory();

    private StaticLoggerBinder() {
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return NLslfLoggerFactory.class.getName();
    }

    /**
     * One NLslfLog per logger name.
     */
    static final class NLslfLoggerFactory implements ILoggerFactory {

        private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

        @Override
        public Logger getLogger(String name) {
            Logger logger = loggers.get(name);
            if (logger == null) {
                Logger created = new NLslfLog(name);
                // Two threads may both build a logger for a new name; putIfAbsent keeps whichever
                // was stored first and returns it to the other thread, whose instance is dropped,
                // so all callers still share one logger.
                logger = loggers.putIfAbsent(name, created);
                if (logger == null) {
                    logger = created;
                }
            }
            return logger;
        }
    }
}
