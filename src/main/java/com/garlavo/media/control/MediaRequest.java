/*
 * Describes one media item to open: its URI, an int type, caching and ad flags, and a key holder,
 * start position and free-form parameters. Each constructor ends in the three-argument one, so
 * every request starts cacheable with ads allowed. The no-argument form uses a null URI and type
 * 0. Setters return this so calls can be chained. The parameter map is built only when first
 * written, and appendTo renders the request as labeled lines for logs.
 */
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MediaRequest implements Serializable {

    private String uri;
    private String contentType;
    private int type;
    private boolean cacheable;
    private boolean adAllowed = true;
    private KeyDataHolder keyHolder;
    private Long startPosition;
    private HashMap<String, Object> parameters;

    public MediaRequest() {
        this(null);
    }

    public MediaRequest(String uri) {
        this(uri, 0);
    }

    /**
     * type is stored as given; appendTo names only 1 and 2, and getUri treats only 3 specially.
     */
    public MediaRequest(String uri, int type) {
        this.uri = uri;
        this.type = type;
        cacheable = true;
    }

    public String getUri() {
        // type 3 requests are addressed through the offline MP4 prefix
        if (3 == type) {
            return "GarlaVoOfflineMp4:" + uri;
        }
        return uri;
    }

    public int getType() {
        return type;
    }

    public KeyDataHolder getKeyHolder() {
        return keyHolder;
    }

    public Long getStartPosition() {
        return startPosition;
    }

    public MediaRequest setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    /**
     * Whether an ad may be shown before or during this request; true unless turned off.
     */
    public boolean isAdAllowed() {
        return adAllowed;
    }

    public MediaRequest setAdAllowed(boolean adAllowed) {
        this.adAllowed = adAllowed;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Goes through getParameters so the map is created on first insert.
     */
    public MediaRequest putParameter(String key, Object value) {
        getParameters().put(key, value);
        return this;
    }

    /**
     * Reads without creating the map, so a lookup on a fresh request stays allocation-free and
     * returns null.
     */
    public Object getParameter(String key) {
        if (parameters != null) {
            return parameters.get(key);
        }
        return null;
    }

    /**
     * Returns the live backing map, so changes made through it show in getParameter and appendTo.
     */
    public Map<String, Object> getParameters() {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        return parameters;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        appendTo(sb, null);
        return sb.toString();
    }

    /**
     * Writes prefix before each of the first four lines and doubles it for parameter entries. With
     * prefix "  " an entry renders as "\n    key: value", and with null each entry starts a bare
     * new line. The raw uri is printed, without the offline prefix that getUri adds. Entry order
     * follows HashMap and is not fixed.
     */
    public void appendTo(final StringBuffer sb, final String prefix) {
        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("uri: '").append(uri).append("'\n");

        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("type: '");
        switch (type) {
            case 1: {
                sb.append("normal");
                break;
            }
            case 2: {
                sb.append("live");
                break;
            }
            default: {
                sb.append("unknown");
                break;
            }
        }
        sb.append("'\n");

        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("content type: '").append(contentType != null ? contentType : "unspecified").append("'\n");

        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("parameters: {");
        if (parameters != null && !parameters.isEmpty()) {
            final String p = prefix == null ? "\n" : "\n" + prefix + prefix;
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                sb.append(p).append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        sb.append("}");
    }

}
