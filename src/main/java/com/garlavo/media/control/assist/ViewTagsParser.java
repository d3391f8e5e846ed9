/*
 * Reads an XML resource into a map from view id to a flat string of name=value pairs, plus an
 * optional label, and shares results through a static cache keyed by resource id. load checks the
 * cache first; otherwise it builds a parser whose constructor walks the whole document with a
 * pull-parser state machine. That walk follows include elements into other resources while keeping
 * the same state. Parse failures surface as IllegalStateException, which load catches and turns
 * into null.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViewTagsParser {

    private static final SparseArray<ParserCacheEntry> parserCache =
            new SparseArray<>();

    private final SparseArray<String> tags = new SparseArray<>();
    private String tagsLabel;

    /**
     * @param cacheType 1 为软引用缓存，2 为强引用缓存，其他值不缓存
     */
    public static ViewTagsParser load(Context context, int resourceId, int cacheType) {
        ParserCacheEntry cacheEntry = parserCache.get(resourceId);
        ViewTagsParser parser;
        if (cacheEntry != null) {
            parser = cacheEntry.getParser();
            if (parser != null) {
                // A hit is returned whatever cacheType is asked for; type 2 only upgrades the
                // entry to strong, and a strong reference once set is never dropped.
                if (cacheType == 2) {
                    cacheEntry.setStrongRef(parser);
                }
                return parser;
            } else {
                // The soft reference was cleared, so the stale entry is removed and the resource
                // is parsed again.
                parserCache.remove(resourceId);
            }
        }

        try {
            parser = new ViewTagsParser(context, resourceId);
            switch (cacheType) {
                // Types 1 and 2 both store a soft-reference entry; any other value returns the
                // parser uncached.
                case 1:
                case 2: {
                    cacheEntry = new ParserCacheEntry(parser);
                    if (cacheType == 2) {
                        cacheEntry.setStrongRef(parser);
                    }
                    parserCache.put(resourceId, cacheEntry);
                }
            }
            return parser;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int currentTagId;
    // 0: 未开始，1: 查找 tag，2: 正在读取 tag 的内容
    private int state;

    private StringBuilder buffer;

    private ViewTagsParser(Context context, int resourceId) {
        currentTagId = -1;
        state = 0;

        buffer = new StringBuilder();
        try {
            parseXml(context, resourceId);
        } finally {
            // Cleared even when parsing throws, so a finished parser holds no work buffer.
            buffer = null;
        }
    }

    /**
     * Returns the parser's own map, shared with every cache hit for the same resource, so changing
     * it affects later loads.
     */
    public SparseArray<String> getTags() {
        return tags;
    }

    public String getTagsLabel() {
        return tagsLabel;
    }

    private void parseXml(Context context, int resourceId) {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        if (parser != null) {
            try {
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    handleEvent(context, parser, event);
                    event = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                throw new IllegalStateException(e);
            } finally {
                // Being in finally releases the resource parser after errors as well.
                parser.close();
            }
        }
    }

    private void handleEvent(Context context, XmlResourceParser parser, int event) {
        final String p;
        int id;
        int i;
        int n;
        String name;
        String value;
        switch (event) {
            case XmlPullParser.START_TAG: {
                switch (state) {
                    case 1: {
                        p = parser.getName();
                        if ("tag".equals(p)) {
                            // A tag element needs a resource id in its id attribute; without one
                            // it is skipped and its items are not read.
                            id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                currentTagId = id;
                                state = 2;
                                buffer.setLength(0);
                            }
                        } else if ("view-tags-label".equals(p)) {
                            // Only the first attribute named value is read, and a blank value
                            // leaves any earlier label in place.
                            for (i = 0, n = parser.getAttributeCount(); i < n; ++i) {
                                name = parser.getAttributeName(i);
                                if ("value".equals(name)) {
                                    value = parser.getAttributeValue(i);
                                    if (value != null) {
                                        value = value.trim();
                                        if (value.length() != 0) {
                                            tagsLabel = value;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if ("include".equals(p)) {
                            id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                // Parses the named resource with the current state, so its tags
                                // land in this same map.
                                parseXml(context, id);
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Inside a tag only item children are read; nested tag or include elements
                        // are ignored until the closing tag.
                        if ("item".equals(parser.getName())) {
                            parseItem(parser);
                        }
                        break;
                    }
                }
                break;
            }
            case XmlPullParser.END_TAG: {
                switch (state) {
                    case 2: {
                        if ("tag".equals(parser.getName())) {
                            final StringBuilder buffer = this.buffer;
                            // A tag with no usable items stores nothing, and a repeated id
                            // overwrites the earlier string.
                            if (buffer.length() > 0) {
                                tags.put(currentTagId, buffer.toString());
                            }

                            resetState();
                        }
                        break;
                    }
                }
                break;
            }
            case XmlPullParser.START_DOCUMENT: {
                switch (state) {
                    case 0: {
                        // Happens once per construction, because included documents start while
                        // the state is already 1.
                        state = 1;
                        break;
                    }
                }
                break;
            }
        }
    }

    private void parseItem(XmlResourceParser parser) {
        String name = null;
        String value = null;
        for (int i = 0, n = parser.getAttributeCount(); i < n; ++i) {
            String attrName = parser.getAttributeName(i);
            if ("name".equals(attrName)) {
                name = parser.getAttributeValue(i);
            } else if ("value".equals(attrName)) {
                value = parser.getAttributeValue(i);
            }
        }
        // Both attributes must be non-blank after trimming; name " speed " with value "2" appends
        // "speed=2;".
        if (name != null && (name = name.trim()).length() != 0 && value != null
                && (value = value.trim()).length() != 0) {
            buffer.append(name).append('=').append(value).append(';');
        }
    }

    private void resetState() {
        currentTagId = -1;
        state = 1;
        buffer.setLength(0);
    }

    private static class ParserCacheEntry extends SoftReference<ViewTagsParser> {

        ViewTagsParser strongRef;

        public ParserCacheEntry(ViewTagsParser referent) {
            super(referent);
        }

        ViewTagsParser getParser() {
            // A set strong reference keeps the parser reachable, so the soft reference cannot be
            // cleared in the meantime.
            return strongRef != null ?
                    strongRef : get();
        }

        void setStrongRef(ViewTagsParser parser) {
            this.strongRef = parser;
        }
    }
}
