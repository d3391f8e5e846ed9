/*
 * Holds one account subscription's fields as strings with getters only; the start and end dates
 * stay as text, so any date comparison needs parsing by the caller.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * One subscription of the account (current or future); filled by XmlObjectParser.
 */
public class NLSSubscription implements Serializable {

    private static final long serialVersionUID = 1893027465102938471L;

    private String id;
    private String type;
    private String sku;
    private String name;
    private String desc;
    /**
     * Kept unparsed, in whatever format the server sent.
     */
    private String startDate;
    private String endDate;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
