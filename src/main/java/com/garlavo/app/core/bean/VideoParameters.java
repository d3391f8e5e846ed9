/*
 * Bundles a media line, a multi-camera string and a UI entry into one serializable object.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

public class VideoParameters implements Serializable{
    private GAMediaLine meidaLine;

    private String multiCameras;

    /**
     * UIEntry is not itself Serializable, so serializing this object throws
     * NotSerializableException unless the entry set here is of a serializable class such as
     * SimpleEntry.
     */
    private UIEntry entry;
    /**
     * Serial version id.
     */
    private static final long serialVersionUID = -8916600548698435119L;

    public GAMediaLine getMediaLine() {
        return meidaLine;
    }
    public void setMeidaLine(GAMediaLine meidaLine) {
        this.meidaLine = meidaLine;
    }

    public String getMultiCameras() {
        return multiCameras;
    }

    public void setMultiCameras(String multiCameras) {
        this.multiCameras = multiCameras;
    }

    public UIEntry getEntry() {
        return entry;
    }

    public void setEntry(UIEntry entry) {
        this.entry = entry;
    }
}
