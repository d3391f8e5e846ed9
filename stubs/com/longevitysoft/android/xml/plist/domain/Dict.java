/* Stand-in for the longevitysoft Android plist library (not served): plist XML parsed into its domain objects. */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/** A plist dict: keys in document order. */
public class Dict extends PListObject {
    private final Map<java.lang.String, PListObject> configMap = new LinkedHashMap<>();

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }
}
