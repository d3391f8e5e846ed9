/*
 * Base class for one-way bean mappers: subclasses supply convert for a single item, and convertAll
 * applies it to each list entry in order.
 */
package com.garlavo.app.core.mapper;

import java.util.ArrayList;
import java.util.List;

public abstract class Converter<Source, Destination> {
    public abstract Destination convert(Source source);

    public final List<Destination> convertAll(List<Source> sources) {
        List<Destination> list = null;
        // A null or empty list returns null, not an empty list; null elements are passed to
        // convert as they are.
        if (sources != null && !sources.isEmpty()) {
            list = new ArrayList<Destination>();
            for (Source source : sources) {
                list.add(convert(source));
            }
        }
        return list;
    }
}
