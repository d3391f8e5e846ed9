/*
 * Wraps an array of stat entries, each with an int id, a name and a hidden flag, as a serializable
 * value.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

public class FragmentStats implements Serializable {

    public static class Stat implements Serializable {
        public final int id;
        public final String name;
        public final boolean isHidden;

        public Stat(int id, String name, boolean isHidden) {
            this.id = id;
            this.name = name;
            this.isHidden = isHidden;
        }

        @Override public String toString() {
            return "id:" + id + " name:" + name + " isHidden:" + isHidden;
        }
    }

    private final Stat[] stats;

    public FragmentStats(Stat[] stats) {
        // Keeps the caller's array itself, so later changes to it show through getStats().
        this.stats = stats;
    }

    public Stat[] getStats() {
        return stats;
    }
}
