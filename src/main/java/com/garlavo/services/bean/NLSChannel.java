/*
 * Holds a channel's id, names, description, an epg flag, an access restriction keyword and the
 * bundles through which it can be bought. Every field except noAccess is read-only, and noAccess
 * alone has a setter, so code can mark or clear the restriction after the object is built.
 */
package com.garlavo.services.bean;

import com.garlavo.services.util.XmlListElement;

import java.io.Serializable;
import java.util.List;

/**
 * References a channel object
 */
public class NLSChannel implements Serializable {

    private static final long serialVersionUID = 2314172261169187040L;

    private int id;
    private String seoName;
    private String name;
    private String description;
    private boolean epg;
    /**
     * Unlike the boolean noAccess on NLSGame and NLSProgram, this is a String keyword, and it
     * stays null unless set.
     */
    private String noAccess;

    /**
     * Tagged with the XmlListElement name "purchasableItem", the same name NLSProgram uses for its
     * purchase lists.
     */
    @XmlListElement(name = "purchasableItem")
    private List<NLSBundlePurchase> bundlePurchases;

    public int getId() {
        return id;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEpg() {
        return epg;
    }

    public List<NLSBundlePurchase> getBundlePurchases() {
        return bundlePurchases;
    }

    /**
     * Keyword of the access restriction on this channel, if any.
     */
    public String getNoAccess() {
        return noAccess;
    }

    public void setNoAccess(String noAccess) {
        this.noAccess = noAccess;
    }
}
