package com.garlavo.media.core;

import java.nio.charset.Charset;

/**
 * Small helpers of the player library: number parsing, sleeping, time and pixel conversions.
 */
public final class Util {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Util() {}

    /** Parses a decimal integer; text that is not a number gives 0. */
    public static int String2int(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Surrounding spaces are ignored; values outside the int range also give 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void msleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isDoubleEqual(double a, double b) {
        // An absolute tolerance of one millionth, whatever the size of the values.
        return Math.abs(a - b) < 1e-6;
    }

    /**
     * True when a 32-bit frame counter went from last to current by wrapping past the top of its
     * range: it moved back by more than half of it.
     */
    public static boolean IsInt32WrapAround(long current, long last) {
        // Example: last 2,147,483,000 and current 100 moved back by 2,147,482,900, which is more
        // than 1,073,741,823, so this is a wrap. A small step back is not a wrap. A negative last
        // means there is no earlier value.
        return last >= 0 && current < last && last - current > Integer.MAX_VALUE / 2;
    }

    /** Milliseconds taken by the given number of frames at the sample rate. */
    public static long ConvertFrame2Time(long frames, int sampleRate) {
        // Example: 44,100 frames at 44,100 Hz give 1000 ms. A zero or negative rate gives 0
        // instead of dividing by zero.
        return sampleRate > 0 ? frames * 1000L / sampleRate : 0L;
    }

    /** Converts width*height RGBA byte pixels into ARGB ints. */
    public static void convertRGBA2ARGB(int width, int height, byte[] rgba, int[] argb) {
        // Stops at whichever runs out first: the pixel count, the RGBA bytes or the ARGB slots.
        int count = Math.min(width * height, Math.min(rgba.length / 4, argb.length));
        for (int i = 0, j = 0; i < count; i++, j += 4) {
            // Moves alpha from the fourth byte to the top, so R, G, B, A becomes A, R, G, B.
            argb[i] = ((rgba[j + 3] & 0xff) << 24) | ((rgba[j] & 0xff) << 16) | ((rgba[j + 1] & 0xff) << 8)
                    | (rgba[j + 2] & 0xff);
        }
    }

    /** The first size bytes as UTF-8 text, without trailing NUL characters. */
    public static String byteArray2String(byte[] data, int size) {
        // A size larger than the array is clamped to the array's length.
        int length = Math.min(size, data.length);
        // NUL padding at the end is stripped so it does not end up in the text.
        while (length > 0 && data[length - 1] == 0) {
            length--;
        }
        return new String(data, 0, length, UTF8);
    }
}
