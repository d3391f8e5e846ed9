/* Stand-in for the longevitysoft Android plist library (not served): plist XML parsed into its domain objects. */
package com.longevitysoft.android.xml.plist.domain;

/** A plist string value (also used for the other scalar types, kept as their text). */
public class String extends PListObject {
    private java.lang.String value;

    public String(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }

    @Override
    public java.lang.String toString() {
        return value;
    }
}
