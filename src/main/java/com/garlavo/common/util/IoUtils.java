package com.garlavo.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IoUtils {

    /**
     * Each read fills at most this many bytes of the copy buffer.
     */
    private static final int BUFFER_SIZE = 4096;

    private IoUtils() {
    }

    /**
     * Closes the closeable, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        // Unchecked errors from close() are swallowed too, so this can be called from a finally
        // block without replacing its exception.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Copies the input to the output until the input ends. Neither stream is closed.
     *
     * @return the number of bytes copied.
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        // A long total, so streams longer than Integer.MAX_VALUE bytes are counted without
        // overflow.
        long total = 0;
        int n;
        // Only -1 ends the loop; an input that is already at its end copies nothing and returns 0.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
