/*
 * Writes and parses a fixed 12-byte cache header: an int version followed by a long timestamp, in
 * ByteBuffer's default big-endian order. toBytes builds the bytes, and both writeTo overloads emit
 * them. read and skipHeader consume the same 12 bytes from a stream. When the stream supports
 * marks, they then mark the position just after the header.
 */
package com.garlavo.common.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.garlavo.common.util.IoUtils;

/**
 * The header about image cache.
 */
public final class CacheHeader {

    /**
     * Header size in bytes: an int version followed by a long timestamp.
     */
    private static final int HEADER_LENGTH = 12;

    public final int version;
    public final long lastModified;

    public CacheHeader(int version, long lastModified) {
        this.version = version;
        this.lastModified = lastModified;
    }

    public byte[] toBytes() {
        // Allocates 4 + 8 = 12 bytes, matching HEADER_LENGTH, so read parses exactly what this
        // produces.
        ByteBuffer buf = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE);
        return buf.putInt(version).putLong(lastModified).array();
    }

    public void writeTo(File file) throws IOException {
        RandomAccessFile raf = null;

        try {
            // Mode rw creates the file if it is absent and writes at offset 0, overwriting only
            // the first 12 bytes of any existing content.
            raf = new RandomAccessFile(file, "rw");
            raf.write(toBytes());
        } finally {
            // Runs even when the write throws; that IOException still propagates.
            IoUtils.closeQuietly(raf);
        }
    }

    public void writeTo(OutputStream output) throws IOException {
        output.write(toBytes());
    }

    public static CacheHeader read(InputStream is) throws IOException {
        byte[] headerBytes = new byte[CacheHeader.HEADER_LENGTH];
        is.read(headerBytes);
        if (is.markSupported()) {
            is.mark(0);
        }

        // Copies into a fresh buffer and rewinds it, so getInt and getLong start reading at offset
        // 0.
        ByteBuffer buf = ByteBuffer.allocate(CacheHeader.HEADER_LENGTH);
        ((Buffer) buf.put(headerBytes)).rewind();

        // Same big-endian layout that toBytes writes: bytes 0 to 3 hold the version and bytes 4 to
        // 11 the timestamp.
        int version = buf.getInt();
        long lastModified = buf.getLong();

        return new CacheHeader(version, lastModified);
    }

    public static void skipHeader(InputStream is) throws IOException {
        is.skip(CacheHeader.HEADER_LENGTH);
        if (is.markSupported()) {
            is.mark(0);
        }
    }

    @Override
    public String toString() {
        return "version(" + version + "), lastModified(" + lastModified + ")";
    }
}
