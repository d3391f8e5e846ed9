/*
 * A mutable bean for a program entry, typed TYPE_PROGRAM by its constructor. It overrides the
 * inherited id and description getters to return its own fields. Each other field has a plain
 * getter and setter, and none of them is derived from another.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * To present a PROGRAM (a video on demand or a highlight)
 */
public class UIProgram extends UIEntry.SimpleEntry implements Serializable {

    private String id;
    private String seoName;
    private String name;
    private String description;
    /**
     * Kept as text; nothing here parses it into a duration.
     */
    private String runTime;
    private String imageUrl;
    /**
     * Stored apart from imageUrl, with no fallback between the two here, so either can be null
     * while the other is set.
     */
    private String bigImageUrl;
    private Date releaseDate;

    public UIProgram() {
        super(TYPE_PROGRAM);
    }

    @Override public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeoName() {
        return seoName;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    /**
     * The Date is stored and later returned as the same object, so changing it from outside also
     * changes this bean's release date.
     */
    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }
}
