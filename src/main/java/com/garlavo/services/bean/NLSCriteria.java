package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * The criteria a search was run with, as echoed by the server; filled by XmlObjectParser.
 */
public class NLSCriteria implements Serializable {

    /**
     * A fixed serial version, so cached instances still deserialize after the class changes.
     */
    private static final long serialVersionUID = -7301647529816394071L;

    /**
     * There are no setters, so values come only from the parser.
     */
    private String term;
    private String type;
    private String sort;
    private int pageSize;
    private int pageNumber;

    public String getTerm() {
        return term;
    }

    public String getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
