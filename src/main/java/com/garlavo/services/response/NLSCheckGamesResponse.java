/*
 * Parses a check reply into a status code, a current date string, login state, a user id and a
 * subscription-expiry flag by walking every element of the XML with a pull parser. getDate turns
 * the stored date text into a Date in a time zone the caller picks, and isRefresh tells whether
 * the code is "refresh". Parse and I/O errors are printed and swallowed, so fields read before the
 * error are kept.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NLSCheckGamesResponse extends NLSResponse {

    private String code;
    private String currentDate;
    private boolean isLoggedIn;
    private String uid;
    private boolean subExpired;

    public boolean isRefresh() {
        return TextUtils.equals("refresh", code);
    }

    /**
     * With no date in the reply, the device's current time is returned instead. Otherwise the text
     * carries no zone, so it is read as wall-clock time in timeZone, and one string gives
     * different instants for different zones. Text that does not start in this form throws
     * ParseException.
     */
    public Date getDate(TimeZone timeZone) throws ParseException {
        Date date;
        if (TextUtils.isEmpty(currentDate)) {
            date = new Date();
        } else {
            // Locale.US keeps parsing the same whatever the device locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            dateFormat.setTimeZone(timeZone);
            date = dateFormat.parse(currentDate);
        }
        return date;
    }

    public String getCode() {
        return code;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public String getUid() {
        return uid;
    }

    public boolean isSubExpired() {
        return subExpired;
    }

    @Override
    protected void innerParse(String result) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            // nextTag lands on the root start tag, and the loop then runs to the end of the
            // document, so a matching tag name is read at any depth.
            xmlParser.nextTag();
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String element = xmlParser.getName();
                        // A known tag is read with nextText, which leaves the parser on its end
                        // tag for the END_TAG case to step past. An unknown tag is only entered
                        // with next(), so its children are still checked.
                        if (TextUtils.equals("code", element))
                            this.code = xmlParser.nextText();
                        else if (TextUtils.equals("currentDate", element))
                            this.currentDate = xmlParser.nextText();
                        else if (TextUtils.equals("isLoggedIn", element))
                            this.isLoggedIn = Boolean.parseBoolean(xmlParser.nextText());
                        else if (TextUtils.equals("uid", element))
                            this.uid = xmlParser.nextText();
                        else if (TextUtils.equals("subExpired", element))
                            this.subExpired = Boolean.parseBoolean(xmlParser.nextText());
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
                // The event is read again because nextText and next have already moved the parser.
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
}
