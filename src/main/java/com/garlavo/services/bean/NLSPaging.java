/*
 * Holds a schedule result's item count, current page and total pages; the class has getters only,
 * so none of its own code sets them.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * Paging block of a schedule result, filled by XmlObjectParser.
 */
public class NLSPaging implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 4410253618937415276L;

    private int count;
    private int pageNumber;
    private int totalPages;

    public int getCount() {
        return count;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
