/*
 * Holds provider dialog data: height, width, style and redirect URL as strings, plus an mvpdId set
 * through its setter. It implements Serializable and CommonParser.XmlParsable. Unlike in V5Mvpd,
 * width and height are strings here.
 */
package com.garlavo.app.core.service.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.autofill.AutoFill;

import java.io.Serializable;

public class V5ProviderInfo implements CommonParser.XmlParsable, Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -3419251348279849704L;

    @AutoFill(path = "data")
    private String height;

    @AutoFill(path = "data")
    private String width;

    @AutoFill(path = "data")
    private String style;

    @AutoFill(path = "data")
    private String redirectUrl;

    /**
     * Unlike the four fields above, mvpdId has no AutoFill annotation and is set through
     * setMvpdId.
     */
    private String mvpdId;

    /**
     * This follows the same rule as V5Mvpd.isLargeDialog: only the exact string "1" counts.
     */
    public boolean isLargeDialog() {
        return "1".equals(style);
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setMvpdId(String mvpdId) {
        this.mvpdId = mvpdId;
    }

    public String getMvpdId() {
        return mvpdId;
    }
}
