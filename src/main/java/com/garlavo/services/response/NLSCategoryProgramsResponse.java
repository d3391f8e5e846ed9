/*
 * Holds a category reply: the category's code, id, names, description and release date, its
 * subcategories, and one page of programs with paging data. innerParse fills every field in place
 * through XmlObjectParser.fromXml.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPaging;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSCategoryProgramsResponse extends NLSResponse implements Serializable {

    private static final long serialVersionUID = -1209241624740815276L;

    private String code;

    private String id;

    private String seoName;

    private String name;

    private String description;

    private String releaseDate;

    /**
     * "category" elements fill the subcategories, kept apart from the "program" elements that fill
     * programs below.
     */
    @XmlListElement(name = "category")
    private List<NLSCategory> subCategories;

    @XmlListElement(name = "program")
    private List<NLSProgram> programs;

    private NLSProgramPaging paging;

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

    @Override
    protected void innerParse(String result) {
        // fromXml writes into this object itself, so the getters return null until innerParse has
        // run.
        XmlObjectParser.fromXml(result, this);
    }
}
