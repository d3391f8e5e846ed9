/* Stand-in for the longevitysoft Android plist library (not served): plist XML parsed into its domain objects. */
package com.longevitysoft.android.xml.plist.domain;

/** A parsed plist document. */
public class PList {
    private PListObject rootElement;

    public PListObject getRootElement() {
        return rootElement;
    }

    public void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }
}
