/*
 * Parses a target spec string. A non-blank spec that, after trimming and lower-casing, does not
 * begin with "internal" yields a plain TargetSpec with no options. A null, blank or internal spec
 * yields a TargetOptions whose flags come from its space-separated words.
 */
package com.garlavo.app.core.util;

import java.io.Serializable;
import java.util.Locale;

public class TargetSpec implements Serializable {
    String url;
    String title;

    public static TargetSpec parse(String spec) {
        if(spec != null) {
            spec = spec.trim();
            if(spec.length() != 0) {
                spec = spec.toLowerCase(Locale.US);
                if(!spec.startsWith("internal")) {
                    return new TargetSpec();
                }
            }
        }

        TargetOptions options = new TargetOptions();
        options.parseOptions(spec);
        return options;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static class TargetOptions extends TargetSpec implements Serializable {
        private int flags;

        public void parseOptions(String spec) {
            if(spec != null) {
                // Words are split on single spaces, so repeated spaces leave empty words that
                // match nothing; "Internal zoom pdf" arrives as "internal zoom pdf" and gives 1|4
                // = 5.
                String[] options = spec.split(" ");
                int flags = 0;
                for (String option : options) {
                    if("zoom".equalsIgnoreCase(option)) {
                        flags |= 1;
                    } else if("nav".equalsIgnoreCase(option)) {
                        flags |= 2;
                    } else if("pdf".equalsIgnoreCase(option)) {
                        flags |= 4;
                    } else if("accept-title".equalsIgnoreCase(option)) {
                        flags |= 8;
                    }
                }

                // A null spec leaves the flags unchanged; any other spec replaces them, whereas
                // addFlags ORs into them.
                this.flags = flags;
            }
        }

        public void addFlags(int flags) {
            this.flags |= flags;
        }

        public boolean hasFlags(int flags) {
            // True when any one of the given bits is set, so hasFlags(3) is true with only zoom
            // (1) set.
            return (this.flags & flags) != 0;
        }
    }
}
