/*
 * Reads the reply to a purchase: a pull-parser loop in innerParse takes the code, order id, order
 * total and its display form from the XML, and isSuccess and getResultMsg then interpret the code.
 * Elements are matched by name at any depth, so if a name repeats, the last one read wins. Missing
 * elements leave fields null, and an error stops parsing but leaves fields already read set.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NLSPurchaseResponse extends NLSAbsCodeResponse
{

    private String orderid;
    private String ordertotal;
    private String orderTotalDisplay;

    @Override
    public boolean isSuccess()
    {
        // Two codes count as success, "registered" and "subscribedsuccess"; TextUtils.equals makes
        // a null code plain false.
        return TextUtils.equals("registered", getCode())
                || TextUtils.equals("subscribedsuccess", getCode());
    }

    public String getOrderid()
    {
        return orderid;
    }

    public void setOrderid(String orderid)
    {
        this.orderid = orderid;
    }

    public String getOrdertotal()
    {
        return ordertotal;
    }

    public void setOrdertotal(String ordertotal)
    {
        this.ordertotal = ordertotal;
    }

    public String getOrderTotalDisplay()
    {
        return orderTotalDisplay;
    }

    public void setOrderTotalDisplay(String orderTotalDisplay)
    {
        this.orderTotalDisplay = orderTotalDisplay;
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
            // nextTag skips the prolog and whitespace to reach the root START_TAG, so the loop
            // starts on a tag; non-whitespace text before it throws XmlPullParserException, caught
            // below.
            parser.nextTag();
            String tagName;
            int event = parser.getEventType();
            // Trace for <r><code>registered</code><orderid>7</orderid></r>: root r is unmatched,
            // so next moves to code. nextText stores "registered" and leaves the parser on
            // </code>, which the END_TAG case steps past to <orderid>. That element is read the
            // same way, and END_DOCUMENT ends the loop.
            while (event != XmlPullParser.END_DOCUMENT)
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if (TextUtils.equals("code", tagName))
                        {
                            setCode(parser.nextText());
                        } else if (TextUtils.equals("orderid", tagName))
                        {
                            setOrderid(parser.nextText());
                        } else if (TextUtils.equals("ordertotal", tagName))
                        {
                            setOrdertotal(parser.nextText());
                        } else if (TextUtils.equals("orderTotalDisplay", tagName))
                        {
                            setOrderTotalDisplay(parser.nextText());
                        } else
                        {
                            // Unmatched tags advance one event, so their children are still
                            // visited rather than skipped as a subtree.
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

    /**
     * Passes the key "purchase" and the current code to DeviceUtils.getCoreMessage.
     */
    public String getResultMsg()
    {
        return DeviceUtils.getCoreMessage("purchase", getCode());
    }
}
