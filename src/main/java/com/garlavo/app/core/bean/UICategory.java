/*
 * A mutable bean for a sub category entry. Its constructor fixes the entry type to
 * TYPE_SUB_CATEGORY, and getId overrides the inherited one to return the id set here.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

/**
 * A sub category shown in a category's program list.
 */
public class UICategory extends UIEntry.SimpleEntry implements Serializable {

    private String id;
    /**
     * Kept apart from name; neither is derived from the other here.
     */
    private String seoName;
    private String name;

    public UICategory() {
        super(TYPE_SUB_CATEGORY);
    }

    @Override public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeoName() {
        return seoName;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
