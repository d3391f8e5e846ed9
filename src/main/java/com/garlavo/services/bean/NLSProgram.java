/*
 * Holds one program stream's details: identity and codes, names and images, place and times,
 * blackout and access data, purchase options, categories and three lists of related programs.
 * liveState drives isUpcoming, isLive and isDVR, each of which compares it with one LIVESTATE_
 * constant. The other methods are plain getters.
 */
package com.garlavo.services.bean;

import com.garlavo.services.util.XmlListElement;

import java.io.Serializable;
import java.util.List;

/**
 * A base event object containing the details for an archive (historical) or
 * live or upcoming stream.
 */
public class NLSProgram implements Serializable {

    private static final long serialVersionUID = 6597373239690234101L;

    public static final int LIVESTATE_UPCOMING = 0;
    public static final int LIVESTATE_LIVE = 1;
    public static final int LIVESTATE_DVR = 2;
    /**
     * Default live state when none is known.
     */
    public static final int LIVESTATE_OTHER = -0x80000000;

    private String id;
    private String extId;
    private String extUrl;
    /**
     * Starts at LIVESTATE_OTHER, which equals Integer.MIN_VALUE. So unlike NLSGame's state, a
     * program with no state set is not treated as upcoming: isUpcoming, isLive and isDVR all
     * return false. getLiveState still returns the raw value, -2147483648.
     */
    private int liveState = LIVESTATE_OTHER;
    /**
     * defines the unique short hand code identifying the program
     */
    private String code;
    /**
     * A separate field from code; nothing here links the two or derives one from the other.
     */
    private String programCode;
    private String seoName;
    private String name;
    private String description;
    private String image;
    private String bigImage;
    private String location;
    private String venue;
    private String runtime;
    /**
     * All three times are unparsed Strings. Only the last two carry GMT in their names, and there
     * is no plain end time.
     */
    private String beginDateTime;
    private String beginDateTimeGMT;
    private String endDateTimeGMT;
    private String share;
    private String releaseDate;

    private NLSBlackoutInfo blackout;
    private boolean noAccess;

    /**
     * Its own flag, not computed from whether programPurchases or bundlePurchases are empty.
     */
    private boolean purchasable;
    /**
     * program available for purchase (PPV)
     */
    @XmlListElement(name = "purchasableItem")
    private List<NLSProgramPurchase> programPurchases;
    /**
     * programs accessible through bundles (PPV)
     */
    @XmlListElement(name = "purchasableItem")
    private List<NLSBundlePurchase> bundlePurchases;
    /**
     * program categories
     */
    @XmlListElement(name = "category")
    private List<NLSCategory> categories;

    /**
     * programs similar to the current program
     */
    @XmlListElement(name = "program")
    private List<NLSProgram> relatedSimilar;
    /**
     * programs related by category
     */
    @XmlListElement(name = "program")
    private List<NLSProgram> relatedCategory;
    /**
     * programs related by keyword
     */
    @XmlListElement(name = "program")
    private List<NLSProgram> relatedKeyword;

    public boolean isUpcoming() {
        return liveState == LIVESTATE_UPCOMING;
    }

    public boolean isLive() {
        return liveState == LIVESTATE_LIVE;
    }

    /**
     * Each state check tests equality only, so a state such as 3 or 5 makes all three false.
     * getLiveState is the way to see that value.
     */
    public boolean isDVR() {
        return liveState == LIVESTATE_DVR;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getRuntime() {
        return runtime;
    }

    public int getLiveState() {
        return liveState;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getBeginDateTimeGMT() {
        return beginDateTimeGMT;
    }

    public String getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getLocation() {
        return location;
    }

    public String getVenue() {
        return venue;
    }

    public String getExtId() {
        return extId;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public String getBigImage() {
        return bigImage;
    }

    public String getShare() {
        return share;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public NLSBlackoutInfo getBlackout() {
        return blackout;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    /**
     * The purchase, category and related lists are returned as the stored list objects, not
     * copies, and each is null unless filled in.
     */
    public List<NLSProgramPurchase> getProgramPurchases() {
        return programPurchases;
    }

    public List<NLSBundlePurchase> getBundlePurchases() {
        return bundlePurchases;
    }

    public List<NLSCategory> getCategories() {
        return categories;
    }

    public List<NLSProgram> getRelatedSimilar() {
        return relatedSimilar;
    }

    public List<NLSProgram> getRelatedCategory() {
        return relatedCategory;
    }

    public List<NLSProgram> getRelatedKeyword() {
        return relatedKeyword;
    }

}
