/*
 * Holds the decoder choice, an SDK range and a bandwidth cap as plain ints, filled from
 * constructor defaults, copies or a "key:value" option string. Input strings go through the set
 * methods, and each parse helper falls back to the current value. So bad input never changes a
 * field. The toString and appendTo methods only clamp values for display and leave the fields as
 * they are. The copy, clone, copyFrom and reset methods all move the same four fields.
 */
package com.garlavo.media.control;

public class DecoderConfig implements Cloneable {
    /**
     * A private template that only reset reads, so it keeps the constructor values: decoder 0,
     * minSdk 14, maxSdk 999, softBandwidth -1.
     */
    private static final DecoderConfig DEFAULT = new DecoderConfig();
    public int decoder;
    public int maxSdk;
    public int minSdk;
    public int softBandwidth;

    /**
     * Returns def when value is not a decimal int, including null, because Integer.parseInt throws
     * NumberFormatException for it. For example, "abc" keeps the current cap.
     */
    private static int parseBandwidth(final String value, int def) {
        try {
            def = Integer.parseInt(value);
        } catch (final NumberFormatException ignored) {
        }
        return def;
    }

    /**
     * Affects only display: any negative cap shows as -1, e.g. -7 prints -1.
     */
    private static int clampBandwidth(final int bandwidth) {
        return Math.max(bandwidth, -1);
    }

    private static String decoderName(final int decoder) {
        final String name;
        switch (decoder) {
            case 1: {
                name = "native_hardware";
                break;
            }
            case 2: {
                name = "garlavo_hardware";
                break;
            }
            case 3: {
                name = "garlavo_software";
                break;
            }
            default: {
                name = "unspecified";
                break;
            }
        }
        return name;
    }

    /**
     * Matching ignores case, and two spellings lead to each code: "NLHARD" gives 2 and "auto"
     * gives 0. Null or any other text returns def unchanged.
     */
    private static int parseDecoder(final String value, int def) {
        if ("native_hardware".equalsIgnoreCase(value)) {
            def = 1;
        } else if ("hard".equalsIgnoreCase(value)) {
            def = 1;
        } else if ("garlavo_hardware".equalsIgnoreCase(value)) {
            def = 2;
        } else if ("nlhard".equalsIgnoreCase(value)) {
            def = 2;
        } else if ("garlavo_software".equalsIgnoreCase(value)) {
            def = 3;
        } else if ("nlsoft".equalsIgnoreCase(value)) {
            def = 3;
        } else if ("unspecified".equalsIgnoreCase(value)) {
            def = 0;
        } else if ("auto".equalsIgnoreCase(value)) {
            def = 0;
        }
        return def;
    }

    private static int parseIntOrDefault(final String value, int def) {
        try {
            def = Integer.parseInt(value);
        } catch (final NumberFormatException ignored) {
        }
        return def;
    }

    /**
     * Affects only display: a negative SDK value prints as 0.
     */
    private static int clampNonNegative(final int value) {
        return Math.max(value, 0);
    }

    public DecoderConfig() {
        decoder = 0;
        minSdk = 14;
        maxSdk = 999;
        softBandwidth = -1;
    }

    public Object clone() {
        return copy();
    }

    /**
     * Two configs are equal when all four ints match.
     */
    public boolean equals(final Object o) {
        if (o instanceof DecoderConfig) {
            final DecoderConfig config = (DecoderConfig) o;
            return decoder == config.decoder && minSdk == config.minSdk && maxSdk == config.maxSdk && softBandwidth == config.softBandwidth;
        }
        return false;
    }

    /**
     * Starts from a default instance and overwrites all four fields, so the copy equals this
     * config.
     */
    public DecoderConfig copy() {
        final DecoderConfig copy = new DecoderConfig();
        copy.copyFrom(this);
        return copy;
    }

    public void reset() {
        copyFrom(DecoderConfig.DEFAULT);
    }

    /**
     * src must not be null; every field is overwritten.
     */
    public void copyFrom(final DecoderConfig src) {
        decoder = src.decoder;
        minSdk = src.minSdk;
        maxSdk = src.maxSdk;
        softBandwidth = src.softBandwidth;
    }

    /**
     * Applies comma-separated "key:value" pairs; unknown keys and malformed pairs are skipped.
     */
    public void parse(final String values) {
        // For example, "decoder:nlsoft, maxSDK:28, foo:1, bitrateCap:" sets decoder 3 and maxSdk
        // 28. It ignores the unknown key foo and skips bitrateCap because nothing follows its
        // colon.
        if (values != null) {
            final String param = values.trim();
            if (param.length() != 0) {
                final String[] pairs;
                for (final String pair : pairs = param.split(",")) {
                    if (pair != null) {
                        final String p = pair.trim();
                        if (p.length() != 0) {
                            // Splits at the first colon only, so a value may itself contain colons
                            // ("a:b:c" gives key "a", value "b:c").
                            final int delimiter = p.indexOf(58);
                            if (delimiter != -1) {
                                if (delimiter != p.length() - 1) {
                                    final String key = p.substring(0, delimiter).trim();
                                    if (key.length() != 0) {
                                        final String value = p.substring(delimiter + 1).trim();
                                        if (value.length() != 0) {
                                            // Keys ignore case, and pairs apply in order, so a
                                            // repeated key takes its last valid value.
                                            if ("decoder".equalsIgnoreCase(key)) {
                                                setDecoder(value);
                                            } else if ("sdk".equalsIgnoreCase(key) || "minSDK".equalsIgnoreCase(key)) {
                                                setMinSdk(value);
                                            } else if ("maxSDK".equalsIgnoreCase(key)) {
                                                setMaxSdk(value);
                                            } else if ("softBandwidth".equalsIgnoreCase(key) || "bitrateCap".equalsIgnoreCase(key)) {
                                                setSoftBandwidth(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        appendTo(sb);
        return sb.toString();
    }

    /**
     * The default config renders as "decoder: unspecified, minSDK: 14, maxSDK: 999, softBandwidth:
     * -1".
     */
    public void appendTo(final StringBuffer sb) {
        sb.append("decoder: ").append(decoderName(decoder));
        sb.append(", minSDK: ").append(clampNonNegative(minSdk));
        sb.append(", maxSDK: ").append(clampNonNegative(maxSdk));
        sb.append(", softBandwidth: ").append(clampBandwidth(softBandwidth));
    }

    /**
     * An unknown name keeps the current decoder instead of resetting it.
     */
    public void setDecoder(final String decoder) {
        this.decoder = parseDecoder(decoder, this.decoder);
    }

    public void setMinSdk(final String minSdk) {
        this.minSdk = parseIntOrDefault(minSdk, this.minSdk);
    }

    public void setMaxSdk(final String maxSdk) {
        this.maxSdk = parseIntOrDefault(maxSdk, this.maxSdk);
    }

    public void setSoftBandwidth(final String softBandwidth) {
        this.softBandwidth = parseBandwidth(softBandwidth, this.softBandwidth);
    }
}
