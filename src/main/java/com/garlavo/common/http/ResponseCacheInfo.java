/*
 * Holds cache metadata for a response (content length, charset, Last-Modified and ETag values) and
 * serialises it as a length-prefixed binary header. write emits the header, read parses it back,
 * and skip steps past it in the stream; all three start from the same 4-byte length field.
 */
package com.garlavo.common.http;

import com.garlavo.common.util.ByteArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseCacheInfo {
    public long contentLength = -1;
    public String charset = null;
    public String lastModified = null;
    public String eTag = null;

    @Override
    public String toString() {
        return new StringBuilder(64).append("content length(").append(contentLength)
                .append("), charset(").append(charset).append("), last modified(").append(lastModified)
                .append("), e-tag(").append(eTag).append(")").toString();
    }

    public void write(OutputStream output) throws IOException {
        byte[] buffer;
        int position = 0;
        final int charsetLength;
        final int lastModifiedLength;
        final int eTagLength;
        final int length;

        charsetLength = ByteArrayUtils.stringByteLength(charset);
        lastModifiedLength = ByteArrayUtils.stringByteLength(lastModified);
        eTagLength = ByteArrayUtils.stringByteLength(eTag);
        // the leading 4-byte length field is not counted in the length itself
        length = 8   /* long: content length */
                + 4 + charsetLength
                + 4 + lastModifiedLength
                + 4 + eTagLength;
        // The buffer holds the prefix plus the counted fields; if every string contributes 0
        // bytes, length is 8 + 3 * 4 = 20 and 24 bytes are written. Each string is preceded by its
        // byte length so that read knows how far to advance.
        buffer = new byte[length + 4];
        position = ByteArrayUtils.writeInt(buffer, position, length);
        position = ByteArrayUtils.writeLong(buffer, position, contentLength);
        position = ByteArrayUtils.writeInt(buffer, position, charsetLength);
        position = ByteArrayUtils.writeString(buffer, position, charset);
        position = ByteArrayUtils.writeInt(buffer, position, lastModifiedLength);
        position = ByteArrayUtils.writeString(buffer, position, lastModified);
        position = ByteArrayUtils.writeInt(buffer, position, eTagLength);
        position = ByteArrayUtils.writeString(buffer, position, eTag);

        output.write(buffer);
    }

    public static ResponseCacheInfo read(InputStream input) throws IOException {
        ResponseCacheInfo cacheInfo;
        int length;
        int[] position;
        byte[] buffer;

        length = readLength(input);
        // A zero or negative length means there is no header, and null is returned without reading
        // further.
        if (length <= 0) {
            return null;
        }
        buffer = new byte[length];
        input.read(buffer);
        // When the stream supports marks, the mark is set just past the header.
        if (input.markSupported()) {
            input.mark(0);
        }

        cacheInfo = new ResponseCacheInfo();
        // A one-element array serves as a cursor shared by the read calls, which take the fields
        // in the order write put them: a long, then three int-prefixed strings.
        position = new int[1];
        position[0] = 0;
        cacheInfo.contentLength = ByteArrayUtils.readLongAt(buffer, position);
        cacheInfo.charset = ByteArrayUtils.readStringAt(buffer, position, ByteArrayUtils.readIntAt(buffer, position));
        cacheInfo.lastModified = ByteArrayUtils.readStringAt(buffer, position, ByteArrayUtils.readIntAt(buffer, position));
        cacheInfo.eTag = ByteArrayUtils.readStringAt(buffer, position, ByteArrayUtils.readIntAt(buffer, position));

        return cacheInfo;
    }

    public static void skip(InputStream input) throws IOException {
        final int length;

        length = readLength(input);
        if (length > 0) {
            input.skip(length);
            if (input.markSupported()) {
                input.mark(0);
            }
        }
    }

    private static int readLength(InputStream input) throws IOException {
        byte[] buffer = new byte[4];
        input.read(buffer);
        return ByteArrayUtils.readInt(buffer, 0);
    }
}
