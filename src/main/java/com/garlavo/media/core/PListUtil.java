package com.garlavo.media.core;

import com.longevitysoft.android.xml.plist.PListXMLParser;

/**
 * Finds and parses the plist XML in a stream's timed metadata.
 */
public final class PListUtil {
    private static final String START = "<?xml";
    private static final String END = "</plist>";

    private PListUtil() {}

    /**
     * Cuts the plist document out of the text around it (ID3 frame headers and padding). Returns
     * null when the text holds no complete plist.
     */
    public static String filterPListData(String data) {
        if (data == null) {
            return null;
        }
        int start = data.indexOf(START);
        if (start < 0) {
            // Without an XML declaration, the document may start at the plist element itself.
            start = data.indexOf("<plist");
        }
        // lastIndexOf keeps everything up to the final closing tag, including any nested plist
        // text.
        int end = data.lastIndexOf(END);
        // A closing tag that comes before the start cannot end this document.
        if (start < 0 || end < start) {
            return null;
        }
        // Example: "ID3..<plist>x</plist>\0\0" gives "<plist>x</plist>".
        return data.substring(start, end + END.length());
    }

    /** Parses a plist document; returns null when it is not one. */
    public static PListData parse(String xml) {
        if (xml == null) {
            return null;
        }
        PListXMLParser parser = new PListXMLParser();
        try {
            parser.parse(xml);
        } catch (Exception e) {
            NLog.exception(e);
            return null;
        }
        return new PListData(parser.getPlist());
    }
}
