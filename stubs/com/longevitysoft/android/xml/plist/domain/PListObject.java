/* Stand-in for the longevitysoft Android plist library (not served): plist XML parsed into its domain objects. */
package com.longevitysoft.android.xml.plist.domain;

/** A value of a plist. */
public abstract class PListObject {
}
