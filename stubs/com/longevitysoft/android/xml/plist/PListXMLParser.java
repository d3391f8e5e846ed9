/* Stand-in for the longevitysoft Android plist library (not served): plist XML parsed into its domain objects. */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/** Parses plist XML (dict, array and scalar elements) into a PList. */
public class PListXMLParser {
    private PList plist;

    /** Parses the document; a document that is not well-formed plist XML throws. */
    public void parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception ignored) {
            // parsers without the feature read no DTD anyway
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Element root = document.getDocumentElement();
        if (root == null || !"plist".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not a plist document");
        }
        PList result = new PList();
        List<Element> children = elements(root);
        if (!children.isEmpty()) {
            result.setRootElement(toObject(children.get(0)));
        }
        plist = result;
    }

    public PList getPlist() {
        return plist;
    }

    private static PListObject toObject(Element element) {
        String tag = element.getTagName();
        if ("dict".equals(tag)) {
            Dict dict = new Dict();
            String key = null;
            for (Element child : elements(element)) {
                if ("key".equals(child.getTagName())) {
                    key = child.getTextContent();
                } else if (key != null) {
                    dict.putConfig(key, toObject(child));
                    key = null;
                }
            }
            return dict;
        }
        if ("array".equals(tag)) {
            Array array = new Array();
            for (Element child : elements(element)) {
                array.add(toObject(child));
            }
            return array;
        }
        // This stub turns every scalar into a String holding its text, so true and false become
        // "true" and "false", and integer, real, date and data values stay unparsed text, whereas
        // the library builds typed objects for them.
        if ("true".equals(tag) || "false".equals(tag)) {
            return new com.longevitysoft.android.xml.plist.domain.String(tag);
        }
        return new com.longevitysoft.android.xml.plist.domain.String(element.getTextContent());
    }

    private static List<Element> elements(Element parent) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) node);
            }
        }
        return list;
    }
}
