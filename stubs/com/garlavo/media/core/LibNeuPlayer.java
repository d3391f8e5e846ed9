/*
 * Stand-in for the NeuPlayer engine's native library (JNI, not rebuilt): there is nothing to
 * load, and its image helpers (ARGB scaling, ARGB to YUV 4:2:0, animated GIF writing) are done
 * in Java here.
 */
package com.garlavo.media.core;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each open GIF writer in a static map under a handle counting up from 1, so gifCreate can
 * return 0 for failure; map access is locked on the class, but a writer's frame and close calls
 * run outside the lock. The writer's constructor emits the header, a 256-entry palette whose last
 * four entries are black, and a looping extension; each frame is quantized onto the palette and
 * LZW-coded, with BlockWriter packing codes into sub-blocks of up to 255 bytes; gifDestroy writes
 * the trailer and closes the stream. The scale and YUV helpers are independent loops over int
 * arrays.
 */
public final class LibNeuPlayer {
    private static final Map<Long, GifWriter> sGifs = new HashMap<>();
    private static long sNextGif = 1;

    private LibNeuPlayer() {}

    /** The engine is plain Java here: nothing to load. */
    public static boolean loadLibrary(Context context) {
        return true;
    }

    /** Nearest-neighbour scale of a srcW x srcH ARGB image into dstW x dstH. */
    public static void jni_scaleARGB(int srcW, int srcH, int[] src, int dstW, int dstH, int[] dst) {
        for (int y = 0; y < dstH; y++) {
            int sy = y * srcH / dstH;
            for (int x = 0; x < dstW; x++) {
                dst[y * dstW + x] = src[sy * srcW + x * srcW / dstW];
            }
        }
    }

    /**
     * Converts ARGB pixels to YUV 4:2:0 (BT.601). Format 3 is planar (Y, U, V planes), any other
     * value semi-planar (Y plane, interleaved UV).
     */
    public static void jni_convertARGB2YUV(int width, int height, int[] argb, int format, byte[] yuv) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int ySize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                yuv[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    int ci = (y / 2) * cw + x / 2;
                    if (format == 3) {
                        yuv[ySize + ci] = (byte) u;
                        yuv[ySize + cw * ch + ci] = (byte) v;
                    } else {
                        yuv[ySize + ci * 2] = (byte) u;
                        yuv[ySize + ci * 2 + 1] = (byte) v;
                    }
                }
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * Opens an animated GIF of width x height; delay is the frame time in 1/100 s. Returns a
     * handle for gifAddFrame/gifDestroy, or 0 when the file cannot be written.
     */
    public static synchronized long gifCreate(String path, int width, int height, int colors, int quality, int delay) {
        try {
            GifWriter writer = new GifWriter(new BufferedOutputStream(new FileOutputStream(path)), width, height, delay);
            long handle = sNextGif++;
            sGifs.put(handle, writer);
            return handle;
        } catch (IOException e) {
            NLog.exception(e);
            return 0;
        }
    }

    public static void gifAddFrame(long handle, int[] argb) {
        GifWriter writer;
        synchronized (LibNeuPlayer.class) {
            writer = sGifs.get(handle);
        }
        if (writer != null) {
            try {
                writer.addFrame(argb);
            } catch (IOException e) {
                NLog.exception(e);
            }
        }
    }

    public static void gifDestroy(long handle) {
        GifWriter writer;
        synchronized (LibNeuPlayer.class) {
            writer = sGifs.remove(handle);
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                NLog.exception(e);
            }
        }
    }

    /** GIF89a writer with a fixed 6x7x6 colour cube palette and LZW-coded frames. */
    private static final class GifWriter {
        private final OutputStream out;
        private final int width;
        private final int height;
        private final int delay;

        GifWriter(OutputStream out, int width, int height, int delay) throws IOException {
            this.out = out;
            this.width = width;
            this.height = height;
            this.delay = delay;
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(width);
            writeShort(height);
            out.write(0xF7); // global colour table, 8 bits, 256 entries
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                int r = i / 42;
                int g = (i / 6) % 7;
                int b = i % 6;
                if (i < 252) {
                    out.write(r * 255 / 5);
                    out.write(g * 255 / 6);
                    out.write(b * 255 / 5);
                } else {
                    out.write(0);
                    out.write(0);
                    out.write(0);
                }
            }
            // loop forever
            out.write(new byte[] {0x21, (byte) 0xFF, 0x0B});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[] {3, 1, 0, 0, 0});
        }

        void addFrame(int[] argb) throws IOException {
            out.write(new byte[] {0x21, (byte) 0xF9, 4, 0});
            writeShort(delay);
            out.write(0);
            out.write(0);
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            int count = width * height;
            byte[] indices = new byte[count];
            for (int i = 0; i < count && i < argb.length; i++) {
                int c = argb[i];
                int r = ((c >> 16) & 0xff) * 5 / 255;
                int g = ((c >> 8) & 0xff) * 6 / 255;
                int b = (c & 0xff) * 5 / 255;
                indices[i] = (byte) (r * 42 + g * 6 + b);
            }
            writeLzw(indices);
        }

        /** LZW with 8-bit minimum code size, codes packed LSB first into sub-blocks. */
        private void writeLzw(byte[] indices) throws IOException {
            final int clear = 256;
            final int end = 257;
            out.write(8);
            BlockWriter blocks = new BlockWriter(out);
            Map<Integer, Integer> table = new HashMap<>();
            int codeSize = 9;
            int next = 258;
            blocks.write(clear, codeSize);
            int prefix = -1;
            for (byte value : indices) {
                int k = value & 0xff;
                if (prefix < 0) {
                    prefix = k;
                    continue;
                }
                Integer code = table.get((prefix << 8) | k);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                blocks.write(prefix, codeSize);
                if (next < 4096) {
                    table.put((prefix << 8) | k, next++);
                    if (next >= (1 << codeSize) && codeSize < 12) {
                        codeSize++;
                    }
                } else {
                    blocks.write(clear, codeSize);
                    table.clear();
                    codeSize = 9;
                    next = 258;
                }
                prefix = k;
            }
            if (prefix >= 0) {
                blocks.write(prefix, codeSize);
            }
            blocks.write(end, codeSize);
            blocks.finish();
            out.write(0);
        }

        void close() throws IOException {
            out.write(0x3B);
            out.close();
        }

        private void writeShort(int value) throws IOException {
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        }
    }

    private static final class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int size;
        private int bits;
        private int bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int codeSize) throws IOException {
            bits |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                put(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void finish() throws IOException {
            if (bitCount > 0) {
                put(bits & 0xff);
                bits = 0;
                bitCount = 0;
            }
            if (size > 0) {
                out.write(size);
                out.write(block, 0, size);
                size = 0;
            }
        }

        private void put(int value) throws IOException {
            block[size++] = (byte) value;
            if (size == 255) {
                out.write(255);
                out.write(block, 0, 255);
                size = 0;
            }
        }
    }
}
