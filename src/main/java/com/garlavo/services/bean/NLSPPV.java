/*
 * Holds a numeric id and a name, read through two getters. The id reads 0 when unset.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSPPV implements Serializable {

    private static final long serialVersionUID = 7169718145954100540L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
