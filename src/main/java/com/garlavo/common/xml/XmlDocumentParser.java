/*
 * Parses an XML string into a dom4j Document after pulling the encoding name out of its XML
 * declaration. The encoding is set on the SAX input source, and it is also stamped onto the result
 * when the parsed document reports none.
 */
package com.garlavo.common.xml;

import java.io.StringReader;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class XmlDocumentParser
{
    /**
     * Each instance has its own parser; reads on it are serialised.
     */
    private final SAXReader parser;

    public XmlDocumentParser()
    {
        parser = new SAXReader();
    }

    public Document parse(String xmlDocument) throws DocumentException
    {
        String encoding = extractEncoding(xmlDocument);
        InputSource inputSource = new InputSource(new StringReader(xmlDocument));
        inputSource.setEncoding(encoding);
        Document document;
        // One SAXReader serves every call on this instance, so reads on it are serialised and
        // several threads can share one parser.
        synchronized (parser)
        {
            document = parser.read(inputSource);
        }
        if (document.getXMLEncoding() == null)
        {
            document.setXMLEncoding(encoding);
        }
        return document;
    }

    private String extractEncoding(String xmlDocument)
    {
        String encoding = null;
        // Leading whitespace is dropped so that a declaration after blank lines is still found.
        xmlDocument = xmlDocument.trim();
        if (xmlDocument.startsWith("<?xml"))
        {
            String xmlDeclare = xmlDocument.substring(0, xmlDocument.indexOf("?>"));
            // Splitting on space, equals and both quote marks turns <?xml version="1.0"
            // encoding="UTF-8" into the tokens <?xml, version, 1.0, encoding and UTF-8, so the
            // token after the keyword is the value.
            StringTokenizer st = new StringTokenizer(xmlDeclare, " =\"'");
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                if ("encoding".equals(token))
                {
                    // A declaration that ends right after the keyword leaves the encoding null.
                    if (st.hasMoreTokens())
                    {
                        encoding = st.nextToken();
                    }
                    break;
                }
            }
        }
        return encoding;
    }
}
