/*
 * Parses a device-link login reply into a code plus a token, username, first name and three
 * account flags, and reports success when the code is "loginsuccess". Unlike its parent's parser,
 * innerParse walks every element of the document rather than only the root's children, and it
 * leaves the inherited data map unset. getResultMsg looks up display text for the code under
 * "devicelinking" through DeviceUtils. Parse and I/O errors are printed and swallowed, so fields
 * read before the error are kept.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NLSDeviceLinkResponse extends NLSAbsCodeResponse {

    private String token;
    private String username;
    private String firstName;
    private boolean hasSubscription;
    private boolean hasFutureSubscription;
    private boolean isVIP;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public boolean isHasFutureSubscription() {
        return hasFutureSubscription;
    }

    public void setHasFutureSubscription(boolean hasFutureSubscription) {
        this.hasFutureSubscription = hasFutureSubscription;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("loginsuccess", getCode());
    }

    @Override
    protected void innerParse(String result) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            // nextTag lands on the root, and the loop then runs to the end of the document, so a
            // known tag at any depth is read, and a later one overwrites an earlier one.
            xmlParser.nextTag();
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String element = xmlParser.getName();
                        // nextText leaves the parser on the element's end tag, which the END_TAG
                        // case steps past. Unknown tags are only entered with next(), so their
                        // children are still checked against these names.
                        if (TextUtils.equals("code", element))
                            setCode(xmlParser.nextText());
                        else if (TextUtils.equals("token", element))
                            setToken(xmlParser.nextText());
                        else if (TextUtils.equals("username", element))
                            setUsername(xmlParser.nextText());
                        else if (TextUtils.equals("firstName", element))
                            setFirstName(xmlParser.nextText());
                        else if (TextUtils.equals("hasSubscription", element))
                            setHasSubscription(Boolean.parseBoolean(xmlParser.nextText()));
                        else if (TextUtils.equals("hasFutureSubscription", element))
                            setHasFutureSubscription(Boolean.parseBoolean(xmlParser.nextText()));
                        else if (TextUtils.equals("isVIP", element))
                            setVIP(Boolean.parseBoolean(xmlParser.nextText()));
                        else
                            xmlParser.next();
                        break;
                    case XmlPullParser.END_TAG:
                    case XmlPullParser.TEXT:
                        xmlParser.next();
                        break;
                    default:
                        break;
                }
                // The event is read again because each branch has already moved the parser.
                event = xmlParser.getEventType();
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
     * Passes "devicelinking" and the current code to DeviceUtils.getCoreMessage and returns the
     * text it gives back.
     */
    public String getResultMsg() {
        return DeviceUtils.getCoreMessage("devicelinking", getCode());
    }
}
