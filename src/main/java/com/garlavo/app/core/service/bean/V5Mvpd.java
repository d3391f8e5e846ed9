/*
 * Describes one MVPD entry (id, name, display style, status, link, integration type and dialog
 * size) and builds URLs from these values. The logo URLs depend on locMVPDImages, which
 * V5Mvpds.getAvailableMVPDs sets on each entry before returning it. The OAuth URL methods choose a
 * /mvpd or /oauth path by type, and for non-custom entries they read a config parameter to pick
 * the redirect. Every field, locMVPDImages included, goes through the parcel, so a copy keeps its
 * image base.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garlavo.common.autofill.AutoFill;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.security.util.ConfigUtils;

/**
 * MVPD
 */
public class V5Mvpd implements Parcelable {

    /**
     * These are the values of type. Within this class only MVPD_TYPE_CUSTOM is tested, through
     * isCustomMVPD, which switches getMVPDOauthUrl to the /mvpd path.
     */
    public static final int MVPD_TYPE_OAUTH_CODE = 0;
    public static final int MVPD_TYPE_OAUTH_TOKEN = 1;
    public static final int MVPD_TYPE_SAML = 2;
    public static final int MVPD_TYPE_CUSTOM = 3;
    public static final Creator<V5Mvpd> CREATOR = new Creator<V5Mvpd>() {
        public V5Mvpd createFromParcel(Parcel source) {
            return new V5Mvpd(source);
        }

        public V5Mvpd[] newArray(int size) {
            return new V5Mvpd[size];
        }
    };
    private String id;
    private String name;
    private String style;
    private String status;
    @AutoFill(key = "android", path = "links")
    private String link;
    private int type;
    private int width;
    private int height;
    @AutoFill(ignore = true)
    private String locMVPDImages;

    public void setLocMVPDImages(String locMVPDImages) {
        this.locMVPDImages = locMVPDImages;
    }

    /**
     * Any non-empty status counts as enabled, including "false". Because isHide is a separate
     * test, an entry can be both enabled and hidden.
     */
    public boolean isEnable() {
        return !TextUtils.isEmpty(status);
    }

    /**
     * The comparison ignores case, so "FALSE" or "False" also hides the entry. A null status is
     * not hidden.
     */
    public boolean isHide() {
        return "false".equalsIgnoreCase(status);
    }

    /**
     * Only the exact string "1" selects the large dialog; null, " 1" or "01" do not.
     */
    public boolean isLargeDialog() {
        return "1".equals(style);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getLink() {
        return link;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Example: with locMVPDImages "img" and id "42" this returns "img/42_m_1.png". The dark
     * variant below differs only in the _m_2 suffix.
     */
    public String getLightBgLogoUrl() {
        return locMVPDImages + "/" + id + "_m_1.png";
    }

    public String getDarkBgLogoUrl() {
        return locMVPDImages + "/" + id + "_m_2.png";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return true if the mvpd is custom mvpd, false otherwise
     */
    public boolean isCustomMVPD() {
        return this.type == MVPD_TYPE_CUSTOM;
    }

    /**
     * For a purchase, "&purchase=true" is appended. Otherwise extra stays null and no flag is
     * added.
     */
    public String getMVPDOauthUrl(String baseUrl, boolean isPurChase) {
        String extra = null;
        if (isPurChase) {
            extra = "purchase";
        }
        return getMVPDOauthUrl(baseUrl, extra);
    }

    public String getMVPDOauthRegisterUrl(String baseUrl) {
        // The register variant always appends "&register=true".
        String extra = "register";
        return getMVPDOauthUrl(baseUrl, extra);
    }

    /**
     * @param key can be null, otherwise appended to the url as "&key=true"
     */
    public String getMVPDOauthUrl(String baseUrl, String key) {
        // Example: for a custom entry with baseUrl "base" and id "7" the result is
        // "base/mvpd?id=7&redirect=webview". For any other type it is
        // "base/oauth?id=7&redirect=webview", or redirect=applink when the externalLogin parameter
        // of nl.service.mvpd parses as true, with false passed as the default to
        // ConfigUtils.parseBoolean.
        String url;
        if (isCustomMVPD()) {
            url = baseUrl + "/mvpd?id=" + getId() + "&redirect=webview";
        } else {
            String externalLogin = ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "externalLogin");
            boolean externalVal = ConfigUtils.parseBoolean(externalLogin, false);
            url = baseUrl + "/oauth?id=" + getId() + "&redirect=" + (externalVal ? "applink" : "webview");
        }
        // The key is added as its own parameter, so key "purchase" produces "...&purchase=true". A
        // null or empty key adds nothing.
        if (!TextUtils.isEmpty(key)) {
            url += "&" + key + "=true";
        }
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine values are written in a fixed order that the Parcel constructor reads back in the
        // same order. Moving an int next to a string on one side only would misalign every read
        // after it.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.style);
        dest.writeString(this.status);
        dest.writeString(this.link);
        dest.writeInt(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(locMVPDImages);
    }

    public V5Mvpd() {
    }

    private V5Mvpd(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.style = in.readString();
        this.status = in.readString();
        this.link = in.readString();
        this.type = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.locMVPDImages = in.readString();
    }
}
