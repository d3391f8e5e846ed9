/*
 * Parses a product-list reply into NLSProduct objects, one for each "product" element found
 * anywhere in the XML. innerParse walks the whole document with a pull parser and hands each
 * product element to readProduct, which reads its direct children into the product's fields. The
 * list starts empty and each parse appends to it, so a second parse on the same instance keeps the
 * earlier products. Parse and I/O errors are printed and swallowed, so products read before the
 * error are kept.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSProduct;
import com.garlavo.services.util.DeviceUtils;
import com.garlavo.services.util.XmlObjectParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NLSGetProductsResponse extends NLSResponse {

    /**
     * innerParse appends to this list, so a list passed to setProducts must accept add.
     */
    private List<NLSProduct> products = new ArrayList<NLSProduct>();

    public List<NLSProduct> getProducts() {
        return products;
    }

    public void setProducts(List<NLSProduct> products) {
        this.products = products;
    }

    @Override
    protected void innerParse(String result) {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(is, "UTF-8");
            // nextTag puts the parser on the root start tag, so a root that is itself "product" is
            // read as one product.
            xmlParser.nextTag();
            int event = xmlParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // readProduct returns with the parser on the product's end tag, which the
                        // END_TAG case steps past. Other tags are only entered with next(), so
                        // product elements nested inside them are still found.
                        if (TextUtils.equals("product", xmlParser.getName()))
                            products.add(readProduct(xmlParser));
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
                // The event is read again because readProduct or next has already moved the
                // parser.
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
     * Reads the product's direct children into fields; price is kept as text. An unknown child is
     * skipped whole, with its text and nested elements.
     */
    private NLSProduct readProduct(XmlPullParser xmlParser) throws IOException, XmlPullParserException {
        NLSProduct product = new NLSProduct();

        // Each known child is consumed up to its own end tag by nextText, so the first end tag
        // this loop meets is the product's own.
        while (xmlParser.next() != XmlPullParser.END_TAG) {
            if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = xmlParser.getName();
                if (TextUtils.equals(tagName, "productType"))
                    product.setProductType(xmlParser.nextText());
                else if (TextUtils.equals(tagName, "sku"))
                    product.setSku(xmlParser.nextText());
                else if (TextUtils.equals(tagName, "id"))
                    product.setId(xmlParser.nextText());
                else if (TextUtils.equals(tagName, "name"))
                    product.setName(xmlParser.nextText());
                else if (TextUtils.equals(tagName, "description"))
                    product.setDescription(xmlParser.nextText());
                else if (TextUtils.equals(tagName, "price"))
                    product.setPrice(xmlParser.nextText());
                else if (TextUtils.equals(tagName, "currency"))
                    product.setCurrency(xmlParser.nextText());
                else {
                    // Skips to the unknown element's own end tag, so that only the product's end
                    // tag ends the loop.
                    XmlObjectParser.skipElement(xmlParser);
                }
            }
        }

        return product;
    }


}
