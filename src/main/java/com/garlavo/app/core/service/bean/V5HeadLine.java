package com.garlavo.app.core.service.bean;

import com.garlavo.common.parser.CommonParser;

/**
 * One item of the news feed (a JSON array of these objects), filled by field name by the common
 * JSON parser. The date is kept as the feed's text, e.g. "Mon, 05 Jan 2015 03:04:05 GMT".
 */
public class V5HeadLine implements CommonParser.JsonParsable {

    /**
     * Field names must match the feed's keys; renaming one leaves it null after parsing.
     */
    private String id;
    private String title;
    private String content;
    private String date;
    private String image;

    /**
     * Kept for the parser, which creates the object before filling its fields.
     */
    public V5HeadLine() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }
}
