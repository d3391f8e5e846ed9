/*
 * Reads a price quote: a pull-parser loop in innerParse takes the code, cost, discount, promo
 * name, recurring flag, tax, total and currency from the XML, and isSuccess checks the code.
 * Amounts are stored as the raw text of their elements with no numeric parsing, so formatting and
 * arithmetic are left to callers. Elements are matched by name at any depth and a later element
 * with the same name overwrites an earlier one; absent fields stay null, or false for recurring.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NLSTotalCostResponse extends NLSAbsCodeResponse
{
    private String cost;
    private String discount;
    private String promoname;
    private boolean recurring;
    private String tax;
    private String total;
    private String currency;

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPromoname() {
        return promoname;
    }

    public void setPromoname(String promoname) {
        this.promoname = promoname;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public boolean isSuccess() {
        // Success means the code equals "totalcost"; a null code yields false.
        return TextUtils.equals(getCode(), "totalcost");
    }


    @Override
    protected void innerParse(String response) {
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(stream, "UTF-8");
            // Lands on the root START_TAG so the switch starts from a tag; non-whitespace text
            // before it throws XmlPullParserException.
            parser.nextTag();
            String tagName;
            int event = parser.getEventType();
            // For <q><code>totalcost</code><tax>1.50</tax></q>, the root is unmatched and next
            // reaches code, stored as "totalcost". nextText leaves the parser on </code>, and the
            // END_TAG case moves on to <tax>, which is stored as the text "1.50". END_DOCUMENT
            // then ends the loop.
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        if(TextUtils.equals("code",tagName)){
                            setCode(parser.nextText());
                        } else if(TextUtils.equals("cost",tagName)){
                            setCost(parser.nextText());
                        } else if(TextUtils.equals("discount",tagName)){
                            setDiscount(parser.nextText());
                        } else if(TextUtils.equals("promoname",tagName)){
                            setPromoname(parser.nextText());
                        } else if(TextUtils.equals("recurring",tagName)){
                            // Only "true" in any letter case gives true; "1", "yes" or an empty
                            // element give false.
                            setRecurring(Boolean.parseBoolean(parser.nextText()));
                        } else if(TextUtils.equals("tax",tagName)){
                            setTax(parser.nextText());
                        } else if(TextUtils.equals("total",tagName)){
                            setTotal(parser.nextText());
                        } else if(TextUtils.equals("currency",tagName)){
                            setCurrency(parser.nextText());
                        } else{
                            // Unknown tags step one event, so children inside them are still
                            // matched by name.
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
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            DeviceUtils.closeQuietly(stream);
        }
    }
}
