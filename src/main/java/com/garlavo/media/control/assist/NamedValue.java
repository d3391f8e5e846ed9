/*
 * Pairs a name with a value whose field and constructor are package-private; code outside the
 * package creates instances and reads the value through NamedValueFactory.
 */
package com.garlavo.media.control.assist;

public class NamedValue {

    private String name;
    String value;

    NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public static class NamedValueFactory {

        public static String getValue(NamedValue namedValue) {
            return namedValue.value;
        }

        public static NamedValue create(String name, String value) {
            return new NamedValue(name, value);
        }
    }

}
