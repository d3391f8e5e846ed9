package com.garlavo.media.core;

import com.longevitysoft.android.xml.plist.domain.PList;

/**
 * A plist carried in a stream's timed metadata.
 */
public class PListData {
    /**
     * The parsed plist, exactly as handed to the constructor.
     */
    private final PList pList;

    public PListData(PList pList) {
        this.pList = pList;
    }

    public PList getpList() {
        return pList;
    }
}
