/*
 * Turns a separated list of names into an int bitmask by OR-ing the flags registered under each
 * name, matching without regard to case or surrounding spaces. The separator is a regular
 * expression handed to String.split.
 */
package com.garlavo.app.core.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FlagParser {
    private final String separator;
    private final Map<String, Integer> flagsByName = new HashMap<>();

    private FlagParser(String separator) {
        // The separator is trimmed before use, so " , " splits on a bare comma.
        if(separator == null || ((separator = separator.trim()).length() == 0)) {
            throw new NullPointerException("Split regular expression cannot be empty.");
        }

        this.separator = separator;
    }

    public static FlagParser ofDefault() {
        return of(",");
    }

    public static FlagParser of(String separator) {
        return new FlagParser(separator);
    }

    public FlagParser register(String name, int flag) {
        if(name == null || ((name = name.trim()).length() == 0)) {
            throw new NullPointerException("Name cannot be empty.");
        }

        // Registering a name again replaces its earlier flag.
        flagsByName.put(name.trim().toLowerCase(Locale.US), flag);
        return this;
    }

    public int parse(String flagString) {
        return parseWithDefault(flagString, 0);
    }

    public int parseWithDefault(String flagString, int defaultFlag) {
        int flag = defaultFlag;
        if(flagString != null && ((flagString = flagString.trim()).length() != 0)) {
            // the default applies only when no flags are given
            flag = 0;
            // For example, with a=1 and b=4, " A , b, x " becomes "a , b, x" and splits into "a ",
            // " b" and " x". The unknown x adds nothing, and the result is 1|4 = 5.
            for (String fragment : flagString.toLowerCase(Locale.US).split(separator)) {
                Integer part = flagsByName.get(fragment.trim());
                if(part != null) {
                    flag |= part;
                }
            }
        }

        return flag;
    }
}
