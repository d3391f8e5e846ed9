/*
 * Holds a league group's String id and name, read through two getters. Both stay null unless
 * filled in.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSLeagueGroup implements Serializable {

    private static final long serialVersionUID = 4242203411699849203L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
