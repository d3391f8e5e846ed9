/*
 * Parses an XML reply whose root holds a "code" element and an optional "data" element into a
 * status code and a map of names to text, and subclasses decide success by testing that code.
 * innerParse reads only the root's direct children with a pull parser. It hands "data" to
 * parseData and skips any other element whole. Parse and I/O errors are printed and swallowed, so
 * the fields keep whatever was read before the failure.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.util.DeviceUtils;
import com.garlavo.services.util.XmlObjectParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract class NLSAbsCodeResponse extends NLSResponse {

    private String code;
    private Map<String, String> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    @Override
    protected void innerParse(String result) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            // nextTag lands on the root start tag, so the loop below sees only the root's children
            // and stops at the root's own end tag.
            xmlParser.nextTag();
            while (xmlParser.next() != XmlPullParser.END_TAG) {
                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String element = xmlParser.getName();
                    if (element.equals("code"))
                        setCode(xmlParser.nextText());
                    else if (TextUtils.equals("data", element))
                        parseData(xmlParser);
                    else
                        XmlObjectParser.skipElement(xmlParser);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            DeviceUtils.closeQuietly(is);
        }
    }

    /**
     * Each child of "data" becomes one entry, keyed by its tag name, holding its text; a repeated
     * name keeps the last value. The map is created only on the first child, so an empty "data"
     * leaves getData returning null. nextText expects text-only children and throws on nested
     * elements. The loop ends at data's own end tag.
     */
    private void parseData(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                if(data==null){
                    data = new HashMap<String, String>();
                }
                String element = xmlParser.getName();
                if(!TextUtils.isEmpty(element)){
                    data.put(element, xmlParser.nextText());
                }
            }
        }
    }

    /**
     * Each subclass compares getCode with its own expected success code.
     */
    public abstract boolean isSuccess();
}
