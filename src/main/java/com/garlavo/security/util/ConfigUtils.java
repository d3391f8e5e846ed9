package com.garlavo.security.util;

/**
 * Reads booleans and numbers from configuration strings, falling back to a default when the
 * value is missing or cannot be parsed.
 */
public class ConfigUtils {

    /**
     * "true" or "false" (any case, surrounding spaces ignored); anything else gives false.
     */
    public static boolean parseBoolean(String value) {
        // Same result as isEnabled and isTrue.
        return parseBoolean(value, false);
    }

    /**
     * "true" or "false" (any case, surrounding spaces ignored); null or any other text gives
     * defValue.
     */
    public static boolean parseBoolean(String value, boolean defValue) {
        if (value != null) {
            value = value.trim();
            // Only these two words count; "1", "yes" or "on" give defValue.
            if ("true".equalsIgnoreCase(value)) {
                return true;
            } else if ("false".equalsIgnoreCase(value)) {
                return false;
            }
        }
        return defValue;
    }

    /**
     * Missing or unknown text means disabled.
     */
    public static boolean isEnabled(String value) {
        return parseBoolean(value, false);
    }

    public static boolean isTrue(String value) {
        return parseBoolean(value, false);
    }

    public static int parseInt(String value, int defValue) {
        if (value != null) {
            try {
                // Example: " 42 " gives 42, while "4.2", an empty string or a value outside the
                // int range give defValue.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // falls back to the default
            }
        }
        return defValue;
    }

    /**
     * A whole number; null or any other text gives 0.
     */
    public static long parseLong(String value) {
        return parseLong(value, 0);
    }

    public static long parseLong(String value, long defValue) {
        if (value != null) {
            try {
                // Same rules as parseInt, over the long range.
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // falls back to the default
            }
        }
        return defValue;
    }

    /**
     * Same as parseLong(value, defValue).
     */
    public static long getLong(String value, long defValue) {
        return parseLong(value, defValue);
    }
}
