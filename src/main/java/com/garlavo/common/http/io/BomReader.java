/*
 * Turns a byte stream into characters, choosing the charset from a leading byte order mark. On the
 * first read it takes up to three bytes and checks them for a UTF-8, UTF-16BE or UTF-16LE mark. It
 * then pushes back every byte that was not part of a mark and hands all reads to an
 * InputStreamReader over the pushback stream. Closing closes only the wrapped stream.
 */
package com.garlavo.common.http.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * A reader that drops a leading byte order mark. A UTF-8 or UTF-16 mark also chooses the charset;
 * without one the given charset is used (ISO-8859-1 if that name is not supported).
 */
public class BomReader extends Reader {

    /**
     * What toCharset returns for a null name, a malformed name or a name the runtime does not
     * support.
     */
    private static final Charset FALLBACK = Charset.forName("ISO-8859-1");

    private final PushbackInputStream input;
    private final Charset charset;
    private Reader reader;

    public BomReader(InputStream input, String charset) {
        // The pushback capacity of 3 covers the longest mark, so unread of up to three bytes
        // always fits.
        this.input = new PushbackInputStream(input, 3);
        this.charset = toCharset(charset);
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        // The stream is read only on the first read call, so the constructor does no I/O.
        if (reader == null) {
            reader = new InputStreamReader(input, detectCharset());
        }
        return reader.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        input.close();
    }

    private Charset detectCharset() throws IOException {
        byte[] head = new byte[3];
        int count = 0;
        int n;
        // One read call may return fewer bytes than asked, so the loop keeps going until three
        // bytes arrive or a read returns 0 or -1 at end of stream.
        while (count < head.length && (n = input.read(head, count, head.length - count)) > 0) {
            count += n;
        }
        // The mask turns signed bytes into 0..255, and -1 marks a byte that is missing, so a
        // stream of one or two bytes can never match a longer mark.
        int b0 = count > 0 ? head[0] & 0xFF : -1;
        int b1 = count > 1 ? head[1] & 0xFF : -1;
        int b2 = count > 2 ? head[2] & 0xFF : -1;
        Charset detected = charset;
        int bomLength = 0;
        if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
            detected = Charset.forName("UTF-8");
            bomLength = 3;
        } else if (b0 == 0xFE && b1 == 0xFF) {
            detected = Charset.forName("UTF-16BE");
            bomLength = 2;
        } else if (b0 == 0xFF && b1 == 0xFE) {
            detected = Charset.forName("UTF-16LE");
            bomLength = 2;
        }
        // Only bytes after the mark go back. For example, the input "AB" gives count 2 and
        // bomLength 0, so both bytes are unread; an empty stream unreads nothing.
        if (count > bomLength) {
            input.unread(head, bomLength, count - bomLength);
        }
        return detected;
    }

    private static Charset toCharset(String name) {
        if (name == null) {
            return FALLBACK;
        }
        try {
            // Trimming lets a name with surrounding spaces, such as one taken from a header, still
            // resolve.
            return Charset.forName(name.trim());
        } catch (IllegalCharsetNameException e) {
            return FALLBACK;
        } catch (UnsupportedCharsetException e) {
            return FALLBACK;
        }
    }
}
