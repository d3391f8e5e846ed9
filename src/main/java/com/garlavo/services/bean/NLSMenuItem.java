package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Used to store information regarding a menu item.
 */
public class NLSMenuItem implements Serializable {

    private static final long serialVersionUID = -2666600862670111174L;

    /**
     * Raw codes with no constants defined in this class. A missing value reads as 0.
     */
    private int type;
    private int typeId;
    /**
     * name of the menu item
     */
    private String name;
    /**
     * category element object
     */
    private NLSCategoryPrograms category;

    public int getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public NLSCategoryPrograms getCategory() {
        return category;
    }
}
