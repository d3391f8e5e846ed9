/*
 * Read-only serializable holder for search paging: a count, a page number and a total page count.
 * It has no setters, so values arrive through reflection or deserialization.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSProgramPaging implements Serializable {

    private static final long serialVersionUID = -3549213905130600113L;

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
