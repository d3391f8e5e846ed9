package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A team of a game or of the home feed; fields are filled by XmlObjectParser from the elements
 * of the same name.
 */
public class NLSTeam implements Serializable {

    /**
     * A fixed serial version, so cached instances still deserialize after the class changes.
     */
    private static final long serialVersionUID = -2318462950358014163L;

    private String id;
    private String code;
    private String name;
    private String city;
    /**
     * Kept as text, so a missing score stays null instead of reading as 0.
     */
    private String score;
    private String logo;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getScore() {
        return score;
    }

    public String getLogo() {
        return logo;
    }
}
