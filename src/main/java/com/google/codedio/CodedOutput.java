package com.google.codedio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers writes in front of an OutputStream and counts every byte written through it in
 * totalBytes.
 */
public final class CodedOutput {
    private final byte[] buffer;
    private int bufferPos;
    private final int bufferLimit;

    private final OutputStream out;

    private int totalBytes = 0;

    // @formatter:off
    private CodedOutput(OutputStream output, byte[] buffer) {
        this.out = output;
        this.buffer = buffer;
        this.bufferPos = 0;
        this.bufferLimit = buffer.length;
    }
    // @formatter:on

    /**
     * Create a new instance wrapping the given {@code OutputStream} with a
     * 4096-byte buffer.
     */
    public static CodedOutput newInstance(final OutputStream output) {
        return new CodedOutput(output, new byte[4096]);
    }

    @SuppressWarnings("serial")
    static public final class BufferFullException extends IOException {
        BufferFullException() {
            super("CodedOutputStream was writing to a flat byte array and ran "
                    + "out of space.");
        }
    }

    /**
     * Write the first {@code length} bytes of the given byte array to the
     * stream.
     */
    public final void writeRawBytes(final byte[] value, int length)
            throws IOException {
        int offset = 0;
        // The whole write fits, so it is copied without flushing; a length equal to the remaining
        // space fills the buffer exactly.
        if (bufferLimit - bufferPos >= length) {
            // We have room in the current buffer.
            System.arraycopy(value, offset, buffer, bufferPos, length);
            bufferPos += length;
        } else {
            // Write extends past current buffer. Fill the rest of this buffer and
            // flush.
            final int bytesWritten = bufferLimit - bufferPos;
            System.arraycopy(value, offset, buffer, bufferPos, bytesWritten);
            offset += bytesWritten;
            length -= bytesWritten;
            // The buffer is now full, so flushBuffer writes all bufferLimit bytes before the
            // remainder is handled.
            bufferPos = bufferLimit;
            totalBytes += bytesWritten;
            flushBuffer();

            // Now deal with the rest.
            // Since we have an output stream, this is our buffer
            // and buffer offset == 0
            if (length <= bufferLimit) {
                // Fits in new buffer.
                System.arraycopy(value, offset, buffer, 0, length);
                bufferPos = length;
            } else {
                // Write is very big. Let's do it all at once.
                out.write(value, offset, length);
            }
        }

        // Only the remaining length is added here; the part copied before the flush was counted
        // separately.
        totalBytes += length;
    }

    /** Write a single byte. */
    public final void writeRawByte(final int value) throws IOException {
        final byte rawByte = (byte) value;
        // Flushing happens before the write rather than after, so a full buffer stays in memory
        // until the next byte or flush.
        if (bufferPos == bufferLimit) {
            flushBuffer();
        }
        buffer[bufferPos++] = rawByte;
        ++totalBytes;
    }

    public final void writeTag(final int fieldNumber, final int wireType)
            throws IOException {
        writeRawVarint32(WireFormat.makeTag(fieldNumber, wireType));
    }

    /**
     * Emits 7 bits per byte, low bits first, setting the high bit on every byte but the last. For
     * example, 300 becomes 0xAC 0x02. The unsigned shift makes a negative value take five bytes
     * instead of looping forever.
     */
    public final void writeRawVarint32(int value) throws IOException {
        while (true) {
            if ((value & ~0x7F) == 0) {
                writeRawByte(value);
                return;
            } else {
                writeRawByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    /**
     * Writes the buffered bytes to the {@code OutputStream}, if there is one.
     * The {@code OutputStream} itself is not flushed.
     */
    public final void flush() throws IOException {
        // Without a stream, flush does nothing, while an overflowing write throws
        // BufferFullException from flushBuffer.
        if (out == null) {
            return;
        }

        flushBuffer();
    }

    /** Flush the buffer and write it to the output stream. */
    private void flushBuffer() throws IOException {
        if (out == null) {
            throw new BufferFullException();
        }

        out.write(buffer, 0, bufferPos);
        bufferPos = 0;
    }
}
