/*
 * Read-only serializable record of a program product, with a name, a numeric id and an NLSPrice,
 * each exposed only through a getter.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSProgramProduct implements Serializable{

    private static final long serialVersionUID = -8225236536831516493L;

    private String name;
    private int id;
    private NLSPrice price;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public NLSPrice getPrice() {
        return price;
    }
}
