/*
 * Immutable pair of a name and a millisecond timestamp, both set once.
 */
package com.garlavo.media.control;

public class NamedTimestamp {
    public final String name;
    public final long timestampMs;

    public NamedTimestamp(final String name, final long timestampMs) {
        this.name = name;
        this.timestampMs = timestampMs;
    }
}
