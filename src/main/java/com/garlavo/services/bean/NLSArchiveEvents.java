/*
 * Holds one page of archived programs, the year being shown, the lowest and highest selectable
 * years, and the paging details for that page. Every field has a plain getter and setter, so
 * callers build and fill an instance themselves.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSArchiveEvents implements Serializable {

    private static final long serialVersionUID = -7979889867173738473L;

    private NLSProgramPaging paging;
    private int currentYear;
    /**
     * The year bounds are plain ints that read 0 until set, and nothing here keeps minYear <=
     * currentYear <= maxYear.
     */
    private int minYear;
    private int maxYear;
    private List<NLSProgram> programs;

    public NLSProgramPaging getPaging() {
        return paging;
    }

    public void setPaging(NLSProgramPaging paging) {
        this.paging = paging;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public int getMinYear() {
        return minYear;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public int getMaxYear() {
        return maxYear;
    }

    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<NLSProgram> programs) {
        this.programs = programs;
    }
}
