/*
 * Holds one page of archived programs with its paging data and a current, minimum and maximum
 * year, all filled from the reply XML by XmlObjectParser.fromXml.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPaging;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSArchiveEventsResponse extends NLSResponse implements Serializable {

    private static final long serialVersionUID = 3755958575157691980L;

    /**
     * The annotation names "program" as the XML element whose entries fill this list.
     */
    @XmlListElement(name = "program")
    private List<NLSProgram> programs;

    private NLSProgramPaging paging;

    private int currentYear;

    private int minYear;

    private int maxYear;

    public NLSProgramPaging getPaging() {
        return paging;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public int getMinYear() {
        return minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }

    @Override
    protected void innerParse(String result) {
        // fromXml writes into this object, so before innerParse runs the getters return null or
        // zero.
        XmlObjectParser.fromXml(result, this);
    }
}
