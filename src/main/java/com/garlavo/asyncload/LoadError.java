/*
 * Load failure kinds; CacheException or missing data both become DATA_NOT_FOUND.
 */
package com.garlavo.asyncload;

public enum LoadError {
    DATA_NOT_FOUND, CONNECTION_ERROR, DATA_PARSE_ERROR
}
