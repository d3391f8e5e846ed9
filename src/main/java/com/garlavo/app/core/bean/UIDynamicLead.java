/*
 * A mutable bean for one carousel lead, typed TYPE_DYNAMIC_LEADS by its constructor. It overrides
 * the inherited title, description and primary image getters to return its own fields. It holds a
 * game, a program and a link side by side, and dynamicLeadType says which of them the lead opens.
 */
package com.garlavo.app.core.bean;

import java.io.Serializable;

/**
 * One lead of the home page carousel: it opens a game, a program or a link, as its type says.
 */
public class UIDynamicLead extends UIEntry.SimpleEntry implements Serializable {

    public enum DynamicLeadType {
        TYPE_GAME, TYPE_PROGRAM, TYPE_LINK
    }

    private String title;
    private String description;
    private String primaryImage;
    private String link;
    private UIGame game;
    private UIProgram program;
    /**
     * Null until set. The setters do not check that the field matching this type is the one that
     * was filled.
     */
    private DynamicLeadType dynamicLeadType;

    public UIDynamicLead() {
        super(TYPE_DYNAMIC_LEADS);
    }

    @Override public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public UIGame getGame() {
        return game;
    }

    public void setGame(UIGame game) {
        this.game = game;
    }

    public UIProgram getProgram() {
        return program;
    }

    public void setProgram(UIProgram program) {
        this.program = program;
    }

    public DynamicLeadType getDynamicLeadType() {
        return dynamicLeadType;
    }

    /**
     * Changing the type clears none of game, program or link.
     */
    public void setDynamicLeadType(DynamicLeadType dynamicLeadType) {
        this.dynamicLeadType = dynamicLeadType;
    }
}
