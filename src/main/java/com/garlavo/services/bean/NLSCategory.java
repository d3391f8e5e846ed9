/*
 * Models categories as a tree. Each category holds its own id, SEO name, name, description and
 * release date, and a list of child categories of the same type tagged with the XmlListElement
 * name "category". All fields are read through getters only.
 */
package com.garlavo.services.bean;

import com.garlavo.services.util.XmlListElement;

import java.io.Serializable;
import java.util.List;

/**
 * A category of programs.
 */
public class NLSCategory implements Serializable {

    private static final long serialVersionUID = 2675141833412844333L;

    private String id;
    private String seoName;
    private String name;
    private String description;
    private String releaseDate;
    /**
     * Stays null unless filled in, so code that walks the tree must check for null before
     * recursing into it.
     */
    @XmlListElement(name = "category")
    private List<NLSCategory> subCategories;

    public String getId() {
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

    public String getReleaseDate() {
        return releaseDate;
    }

    public List<NLSCategory> getSubCategories() {
        return subCategories;
    }
}
