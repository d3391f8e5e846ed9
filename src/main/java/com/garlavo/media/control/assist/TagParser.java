package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

/**
 * This class is used to parse the tag of UI View to extract some properties.
 */
public final class TagParser {

    /**
     * A single Filter instance is reused for every onFilter call, so its fields are overwritten by
     * the next array token and are not safe to share between threads.
     */
    private final static Filter shared = new Filter();
    /**
     * Scratch lists reused across calls; they are cleared at the start of each array token before
     * being refilled.
     */
    private final static ArrayList<String> includeTokens = new ArrayList<String>();
    private final static ArrayList<String> excludeTokens = new ArrayList<String>();

    public final static class Filter {
        public String[] includes;
        public String[] excludes;
        public boolean inverted;

        Filter() {}
    }

    /**
     * Find the tag of view with the specified name. This method will extract the value inside the parentheses of the
     * tag.
     * @param view the UI view.
     * @param name name of tag to fetch.
     * @return the value of tag.
     */
    public static String findTagValue(View view, String name) {
        String tag = null;
        Object viewTag = view.getTag();
        if (viewTag instanceof CharSequence) {
            String value = viewTag.toString().trim();
            if (value.length() != 0)
                tag = extractParenthesized(value, name);
        }
        return tag;
    }

    /**
     * Parse the given tags and report each name/value pair or filter to the callback. The filter passed to the
     * callback is shared and must be treated as readonly.
     * @param view the UI view
     * @param tags the tag string to parse.
     * @param callback receives the parsed values, filters and errors.
     */
    public static void applyTags(View view, String tags, Callback callback) {
        if (tags == null) return;
        tags = tags.trim();
        if (tags.length() == 0) return;
        // Tags are ';'-separated "name=value" tokens. For example "a=1; b=^[x,^y]" yields
        // onValue(a, "1") and then onFilter(b) with inverted=true, includes {x} and excludes {^y}.
        Filter filter = shared;
        ArrayList<String> includes = includeTokens;
        ArrayList<String> excludes = excludeTokens;
        String[] metas = tags.split(";");
        for (String meta : metas) {
            meta = meta.trim();
            if (meta.length() == 0) continue;
            String[] pair = meta.split("=");
            // A value containing '=' splits into more than two parts and aborts parsing. Callbacks
            // already made for earlier tokens are not undone.
            if (pair.length != 2) {
                callback.onError("token", meta, tags);
                return;
            }
            String name = pair[0].trim();
            String value = pair[1].trim();
            if (name.length() == 0 || value.length() == 0) {
                callback.onError("token", meta, tags);
                return;
            }

            boolean isArray = false;
            boolean valueInverted = false;
            String arrayBody = null;
            // A leading '^' marks the whole array as inverted. offset then skips one or two
            // characters to reach the text after '['.
            char ch = value.charAt(0);
            int offset;
            if (ch == '^') {
                valueInverted = true;
                offset = 1;
                if (value.length() > 1) {
                    ch = value.charAt(1);
                    offset++;
                }
            } else {
                offset = 1;
            }
            if (ch == '[') {
                int maxOffset = value.length() - 1;
                // This also covers the bare "[" case: the last character is '[' itself, so it is
                // reported as an error.
                if (value.charAt(maxOffset) != ']') {
                    callback.onError("array", value, tags);
                    return;
                }
                // For "[a,b]" offset is 1, maxOffset is 4 and the body is "a,b". For "^[a]" offset
                // is 2 and the body is "a".
                arrayBody = value.substring(offset, maxOffset);
                isArray = true;
            }
            if (isArray) {
                String[] values = arrayBody.split(",");
                includes.clear();
                excludes.clear();
                for (int i = 0, size = values.length; i < size; i++) {
                    String item = values[i].trim();
                    int len = item.length();
                    if (len == 0) {
                        callback.onError("array", value, tags);
                        return;
                    }
                    boolean include;
                    // Excluded items keep their leading '^' when added to the excludes list.
                    if (item.charAt(0) == '^') {
                        if (len == 1) {
                            callback.onError("array", value, tags);
                            return;
                        }
                        include = false;
                    } else {
                        include = true;
                    }
                    if (include) {
                        includes.add(item);
                    } else {
                        excludes.add(item);
                    }
                }

                filter.inverted = valueInverted;
                // An empty list becomes null rather than a zero-length array.
                filter.includes = toArray(includes);
                filter.excludes = toArray(excludes);
                callback.onFilter(view, name, filter);
            } else {
                callback.onValue(view, name, value);
            }
        }
    }

    public interface Callback {

        void onValue(View view, String name, String value);

        void onFilter(View view, String name, Filter filter);

        void onError(String part, String partValue, String tags);

    }

    // Without a name the whole value is returned unchanged.
    private static String extractParenthesized(String value, String name) {
        if (name == null) return value;
        name = name.trim();
        int offset = name.length();
        if (offset == 0) return value;
        int maxOffset = value.length() - 1;
        // There must be room for at least '(' and one character between the name and the closing
        // ')'.
        if (maxOffset - offset < 2 || value.charAt(maxOffset) != ')') return null;
        if (!value.startsWith(name)) return null;
        while (offset < maxOffset) {
            char ch = value.charAt(offset);
            if (ch == ' ') {
                offset++;
            } else if (ch == '(' && maxOffset > offset) {
                value = value.substring(offset + 1, maxOffset).trim();
                return value.length() == 0 ? null : value;
            } else {
                break;
            }
        }
        return null;
    }

    private static String[] toArray(ArrayList<String> src) {
        String[] array;
        int size = src.size();
        if (size == 0) {
            array = null;
        } else {
            array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = src.get(i);
            }
        }
        return array;
    }

}
