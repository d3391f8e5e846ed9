/*
 * Assigns single-bit int flags to names and builds bit-mask filters from include and exclude name
 * lists; FlagSet resolves names through lookup, so names must be defined before a FlagSet is
 * built.
 */
package com.garlavo.media.control.assist;

import java.util.HashMap;

public final class FlagRegistry {

    private int lastFlag;
    private final HashMap<String, Integer> flags = new HashMap<String, Integer>();

    public int nextFlag() {
        int newFlag = lastFlag;
        // Flags double from 1, so the first calls return 1, 2, 4, 8, each a distinct bit.
        newFlag = newFlag == 0 ? 1 : newFlag << 1;
        lastFlag = newFlag;
        return newFlag;
    }

    public int define(String name) {
        int flag = nextFlag();
        // A duplicate name still uses up a bit and its stored value is replaced before the
        // exception is thrown.
        Integer exist = flags.put(name, flag);
        if (exist != null) {
            throw new IllegalStateException("Flag - " + name + " exists.");
        }
        return flag;
    }

    public int lookup(String name) {
        Integer flag = flags.get(name);
        // Unknown names map to 0 and add no bits to a mask.
        return flag != null ? flag : 0;
    }

    public static class FlagSet {

        public final boolean inverted;
        public final int mask;
        public final int expected;

        public FlagSet(FlagRegistry registry, TagParser.Filter filter) {
            int excludeFlags, inclusiveFlags, mask, expected;

            inclusiveFlags = collectFlags(registry, filter.includes, true);
            excludeFlags = collectFlags(registry, filter.excludes, false);

            // Example: includes a=1 and excludes -b=2 give mask 3 and expected 1; target 1
            // matches, target 3 or 0 does not. With no known names, mask is 0 and expected -1,
            // which never equals mask & target, so matches returns just inverted.
            mask = inclusiveFlags | excludeFlags;
            expected = inclusiveFlags;
            if (mask == 0) {
                expected = -1;
            }

            this.inverted = filter.inverted;
            this.mask = mask;
            this.expected = expected;
        }

        private static int collectFlags(FlagRegistry registry, String[] names, boolean include) {
            int flags = 0;
            if (names != null) {
                for (String name : names) {
                    if (!include) {
                        // Each exclude name has its first character dropped before lookup.
                        name = name.substring(1);
                    }
                    flags |= registry.lookup(name);
                }
            }
            return flags;
        }

        public boolean matches(int targetFlags) {
            return ((mask & targetFlags) == expected) != inverted;
        }

        public boolean intersects(int targetFlags) {
            return (mask & targetFlags) != 0;
        }

    }
}
