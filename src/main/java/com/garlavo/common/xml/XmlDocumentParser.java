package com.garlavo.common.xml;

import java.io.StringReader;
import java.util.StringTokenizer;

import org.a.b.f;
import org.xml.sax.InputSource;

/**
 * Turns XML text into a document, passing the encoding named in the XML declaration to the parser.
 */
public class XmlDocumentParser
{
    /**
     * Static, so every constructor call replaces the one parser shared by all instances.
     */
    private static f parser;

    public XmlDocumentParser()
    {
        parser = new f();
    }

    public org.a.f parse(String xmlDocument)
    {
        String encoding = extractEncoding(xmlDocument);
        InputSource inputSource = new InputSource(new StringReader(xmlDocument));
        inputSource.setEncoding(encoding);
        org.a.f document = parser.a(inputSource);
        // Fills in the declared encoding when the parsed document carries none.
        if (document.e() == null)
        {
            document.a_(encoding);
        }
        return document;
    }

    private String extractEncoding(String xmlDocument)
    {
        String encoding = null;
        // The declaration is only looked for at the very start, so leading whitespace is trimmed
        // first.
        xmlDocument = xmlDocument.trim();
        if (xmlDocument.startsWith("<?xml"))
        {
            // Throws if the text starts with "<?xml" but has no "?>".
            String xmlDeclare = xmlDocument.substring(0, xmlDocument.indexOf("?>"));
            // Splitting on space, '=' and both quote marks leaves the attribute value as the token
            // after "encoding".
            StringTokenizer st = new StringTokenizer(xmlDeclare, " =\"'");
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                if ("encoding".equals(token))
                {
                    if (st.hasMoreTokens())
                    {
                        encoding = st.nextToken();
                    }
                    break;
                }
            }
        }
        // Null when there is no declaration or it names no encoding.
        return encoding;
    }
}
