package com.garlavo.android.tracking.core.epg;

import java.io.Serializable;
import java.util.List;

/**
 * The programme guide of a live stream, passed in the tracking params under "epgList": its entries
 * in start order, and the stream's base time (epoch milliseconds) plus the offset of the current
 * position from it.
 */
public class EpgList implements Serializable {

    /**
     * No setters: these stay null and 0 unless a deserializer fills them.
     */
    private List<EpgInfo> epgs;
    /**
     * baseTime plus offset gives the current position in epoch milliseconds, e.g. 1000 plus 500 is
     * 1500.
     */
    private long baseTime;
    private long offset;

    public List<EpgInfo> getEpgs() {
        return epgs;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public long getOffset() {
        return offset;
    }
}
