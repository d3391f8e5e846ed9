/*
 * A mutable bean for a headline entry, typed TYPE_HEAD_LINE by its constructor. It overrides the
 * inherited id and title getters to return its own fields.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * To present a news headline; date keeps the feed's text and dateObj its parsed value.
 */
public class UIHeadLine extends UIEntry.SimpleEntry implements Serializable {

    private String id;
    private String title;
    private String content;
    private String imageUrl;
    /**
     * Set independently of dateObj: neither setter updates the other, so whoever fills the bean
     * keeps the two in step.
     */
    private String date;
    private Date dateObj;

    public UIHeadLine() {
        super(TYPE_HEAD_LINE);
    }

    @Override public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getDateObj() {
        return dateObj;
    }

    /**
     * The given Date is stored as is, not copied.
     */
    public void setDateObj(Date dateObj) {
        this.dateObj = dateObj;
    }
}
