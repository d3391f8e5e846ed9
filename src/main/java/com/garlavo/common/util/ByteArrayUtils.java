/*
 * Reads and writes big-endian ints and longs, and strings stored as two bytes per char, inside
 * byte arrays. The write methods return the offset just past the bytes they wrote. The At variants
 * use a one-element int array as a cursor and move it past what they read. Strings carry no stored
 * length, so a reader must pass the byte size.
 */
package com.garlavo.common.util;

public final class ByteArrayUtils {

    public static int readInt(byte[] bytes, int offset) {
        // Example: bytes 00 00 01 02 give 258. Masking each byte with 0xff stops negative bytes
        // from sign-extending.
        return ((bytes[offset] & 0xff) << 24)
                | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8)
                | (bytes[offset + 3] & 0xff);
    }

    public static int readIntAt(byte[] bytes, int[] offset) {
        return readInt(bytes, advance(offset, 4));
    }

    public static int writeInt(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >> 24);
        bytes[offset + 1] = (byte) (value >> 16);
        bytes[offset + 2] = (byte) (value >> 8);
        bytes[offset + 3] = (byte) value;
        return offset + 4;
    }

    public static long readLong(byte[] bytes, int offset) {
        // The low half is masked to unsigned so that a negative low int does not set the upper 32
        // bits.
        return (((long) readInt(bytes, offset)) << 32) | (readInt(bytes, offset + 4) & 0x0ffffffffL);
    }

    public static long readLongAt(byte[] bytes, int[] offset) {
        return readLong(bytes, advance(offset, 8));
    }

    public static int writeLong(byte[] bytes, int offset, long value) {
        bytes[offset] = (byte) (value >> 56);
        bytes[offset + 1] = (byte) (value >> 48);
        bytes[offset + 2] = (byte) (value >> 40);
        bytes[offset + 3] = (byte) (value >> 32);
        bytes[offset + 4] = (byte) (value >> 24);
        bytes[offset + 5] = (byte) (value >> 16);
        bytes[offset + 6] = (byte) (value >> 8);
        bytes[offset + 7] = (byte) value;
        return offset + 8;
    }

    public static String readString(byte[] bytes, int offset, int size) {
        String string = null;
        if(size > 0) {
            // An odd size drops its last byte, and a size of 0 or less returns null rather than an
            // empty string.
            int length = size / 2;
            char[] chars = new char[length];
            for(int i = 0; i < length; i++) {
                int op = i * 2 + offset;
                chars[i] = (char) ( ((bytes[op] & 0xff) << 8) | (bytes[op + 1] & 0xff) );
            }
            string = new String(chars);
        }
        return string;
    }

    public static String readStringAt(byte[] bytes, int[] offset, int size) {
        String string = readString(bytes, offset[0], size);
        // The cursor moves by twice the decoded char count, which is size rounded down to an even
        // number; a null result moves it 0.
        offset[0] += stringByteLength(string);
        return string;
    }

    public static int writeString(byte[] bytes, int offset, String string) {
        if(string != null) {
            int length = string.length();
            for(int i = 0; i < length; i++) {
                char c = string.charAt(i);
                int op = i * 2 + offset;
                bytes[op] = (byte) (c >> 8);
                bytes[op + 1] = (byte) c;
            }
            offset += length * 2;
        }
        return offset;
    }

    public static int stringByteLength(String string) {
        return string != null ? string.length() * 2 : 0;
    }

    private static int advance(int[] offset, int size) {
        // Returns the cursor's old position and moves the cursor forward by size.
        int source = offset[0];
        offset[0] += size;
        return source;
    }

}
