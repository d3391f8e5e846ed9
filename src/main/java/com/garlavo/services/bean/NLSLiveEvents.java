/*
 * Pairs a list of programs with a current-date String. The class does not parse or check the date,
 * and both fields have setters and are null until set.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSLiveEvents implements Serializable {

    private static final long serialVersionUID = -5096810663571650507L;

    private String currentDate;
    private List<NLSProgram> programs;

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public List<NLSProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<NLSProgram> programs) {
        this.programs = programs;
    }
}
