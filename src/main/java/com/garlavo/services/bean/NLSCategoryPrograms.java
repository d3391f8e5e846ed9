/*
 * Groups a category's own details with one page of its programs and its child categories, so one
 * object carries a category listing together with its paging. Unlike NLSCategory, it also has a
 * code and paging details. Its lists are tagged with the XmlListElement names "category" and
 * "program".
 */
package com.garlavo.services.bean;

import com.garlavo.services.util.XmlListElement;

import java.io.Serializable;
import java.util.List;

public class NLSCategoryPrograms implements Serializable {

    private static final long serialVersionUID = 7291850891050780994L;

    /**
     * category ID
     */
    private String id;
    private String name;
    private String code;
    private String seoName;
    private String description;
    private String releaseDate;

    /**
     * Paging, subCategories and programs are all null unless filled in, so callers must check each
     * one before use.
     */
    private NLSProgramPaging paging;
    @XmlListElement(name = "category")
    private List<NLSCategory> subCategories;
    @XmlListElement(name = "program")
    private List<NLSProgram> programs;

    public String getCode() {
        return code;
    }

    public NLSProgramPaging getPaging() {
        return paging;
    }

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

    public List<NLSProgram> getPrograms() {
        return programs;
    }
}
