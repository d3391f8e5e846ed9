/* Stand-in for the longevitysoft Android plist library (not served): plist XML parsed into its domain objects. */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A plist array. */
public class Array extends PListObject implements Iterable<PListObject> {
    private final List<PListObject> items = new ArrayList<>();

    public boolean add(PListObject object) {
        return items.add(object);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public PListObject get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<PListObject> iterator() {
        return items.iterator();
    }
}
