/*
 * Holds three lists of related programs, each filled when innerParse gives the XML and this object
 * to XmlObjectParser.fromXml; the getters return the stored lists, or null.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSRelatedProgramsResponse extends NLSResponse implements Serializable{

    /**
     * All three fields use the element name "program", so the annotation name alone does not
     * decide which list a program joins.
     */
    @XmlListElement(name = "program")
    private List<NLSProgram> relatedSimilar;

    @XmlListElement(name = "program")
    private List<NLSProgram> relatedCategory;

    @XmlListElement(name = "program")
    private List<NLSProgram> relatedKeyword;

    public List<NLSProgram> getRelatedSimilar() {
        return relatedSimilar;
    }

    public List<NLSProgram> getRelatedCategory() {
        return relatedCategory;
    }

    public List<NLSProgram> getRelatedKeyword() {
        return relatedKeyword;
    }


    @Override
    protected void innerParse(String xml) {
        XmlObjectParser.fromXml(xml, this);
    }
}
