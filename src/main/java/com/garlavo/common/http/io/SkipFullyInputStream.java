package com.garlavo.common.http.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip keeps going until the requested count is skipped or the stream
 * ends. Some network streams skip fewer bytes than asked, or none, even before their end.
 */
public class SkipFullyInputStream extends FilterInputStream {

    public SkipFullyInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long total = 0;
        // A count of zero or less returns 0 without touching the stream.
        while (total < n) {
            // in.skip may skip fewer bytes than asked, so it is called again for the rest.
            long skipped = in.skip(n - total);
            if (skipped == 0) {
                // skip made no progress: read one byte to tell a stall from the end of stream.
                if (read() < 0) {
                    break;
                }
                // The single byte read was consumed, so it counts as skipped.
                skipped = 1;
            }
            total += skipped;
        }
        return total;
    }
}
