package com.garlavo.app.core.bean;

import java.io.Serializable;

/**
 * A team of a game as shown in the UI; the score can be updated after construction, e.g. from a
 * scoreboard.
 */
public class UITeam implements Serializable {

    private String logo;
    private String city;
    private String name;
    private String score;

    /**
     * Logo, city and name are fixed here; only the score has a setter.
     */
    public UITeam(String logo, String city, String name, String score) {
        this.logo = logo;
        this.city = city;
        this.name = name;
        this.score = score;
    }

    public String getLogo() {
        return logo;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    /**
     * Replaces the score in place, so every holder of this team sees the new value.
     */
    public void setScore(String score) {
        this.score = score;
    }
}
