/*
 * Reads a session-check reply: a pull-parser loop in innerParse takes the code, current date,
 * login flag, user id and subscription-expiry flag from the XML. getDate then turns the stored
 * date text into a Date for a time zone the caller chooses, so it depends on innerParse having
 * stored currentDate first. Elements are matched by name at any depth and the last occurrence
 * wins; missing flags stay false and missing strings stay null.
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

public class NLSSessionCheckResponse extends NLSResponse
{
    private String code;
    private String currentDate;
    private boolean isLoggedIn;
    private String uid;
    private boolean subExpired;

    public String getCode()
    {
        return code;
    }

    public String getCurrentDate()
    {
        return currentDate;
    }

    /**
     * The pattern carries no zone, so the timeZone argument decides which instant the text means:
     * the same text read in two zones gives Dates that differ by the two zones' offset. Text that
     * does not match the pattern raises ParseException, and a null currentDate raises
     * NullPointerException. A new formatter is built on each call, so no SimpleDateFormat instance
     * is shared between callers.
     */
    public Date getDate(TimeZone timeZone) throws ParseException{
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.parse(currentDate);
    }

	private void setCurrentDate(String currentDate)
	{
		this.currentDate = currentDate;
	}

	public boolean isLoggedIn()
	{
		return isLoggedIn;
	}

	public String getUid()
	{
		return uid;
	}

	public boolean isSubExpired()
	{
		return subExpired;
	}

    @Override
    protected void innerParse(String response)
    {
        ByteArrayInputStream stream = null;
        try
        {
            stream = new ByteArrayInputStream(
                    response.getBytes("UTF-8"));
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(stream, "UTF-8");
            // Moves to the root start tag, skipping the prolog and whitespace; any other text
            // before it throws XmlPullParserException.
            parser.nextTag();
            String tagName;
            int event = parser.getEventType();
            // Trace for <s><isLoggedIn>true</isLoggedIn></s>: the root is unmatched, so next steps
            // to isLoggedIn. nextText reads "true" and leaves the parser on the end tag, which the
            // END_TAG case steps past until END_DOCUMENT.
            while (event != XmlPullParser.END_DOCUMENT)
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (TextUtils.equals("code", tagName))
                        {
                            code = parser.nextText();
                        } else if (TextUtils.equals("currentDate", tagName))
                        {
                            setCurrentDate(parser.nextText());
                        } else if (TextUtils.equals("isLoggedIn", tagName))
                        {
                        	// Boolean.parseBoolean gives true only for "true" in any letter case;
                        	// "1", "yes" or empty text give false.
                        	isLoggedIn = Boolean.parseBoolean(parser.nextText());
                        } else if (TextUtils.equals("uid", tagName))
                        {
                            uid = parser.nextText();
                        } else if (TextUtils.equals("subExpired", tagName))
                        {
                        	subExpired = Boolean.parseBoolean(parser.nextText());
                        } else
                        {
                            // Unmatched tags advance by one event, so nested elements are still
                            // examined.
                            parser.next();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    case XmlPullParser.TEXT:
                        parser.next();
                        break;
                }
                event = parser.getEventType();
            }
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            DeviceUtils.closeQuietly(stream);
        }
    }
}
