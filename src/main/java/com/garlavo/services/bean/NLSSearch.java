/*
 * Serializable result of a program search, holding paging details, the criteria and the matched
 * programs. When XmlObjectParser fills it, paging and criteria are built recursively from child
 * elements with the same names. The XmlListElement annotation turns each program child of the
 * programs element into one NLSProgram list entry.
 */
package com.garlavo.services.bean;

import com.garlavo.services.util.XmlListElement;

import java.io.Serializable;
import java.util.List;

public class NLSSearch implements Serializable {

    private static final long serialVersionUID = 2931897081947659484L;

    private NLSProgramPaging paging;
    private NLSCriteria criteria;
    @XmlListElement(name = "program")
    private List<NLSProgram> programs;

    public NLSProgramPaging getPaging() {
        return paging;
    }

    public void setPaging(NLSProgramPaging paging) {
        this.paging = paging;
    }

    public NLSCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(NLSCriteria criteria) {
        this.criteria = criteria;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<NLSProgram> programs) {
        this.programs = programs;
    }
}
