/*
 * Defines the common shape of a UI list cell: an int type code picked from the constants below,
 * plus optional id, title, images, details, children and teams. SimpleEntry implements it by
 * storing only the type and returning null from every other getter, so callers must expect null
 * content. DataEntry adds a JsonValue payload and calls the setUP hook once during construction.
 */
package com.garlavo.app.core.bean;

import com.garlavo.engine.application.data.JsonValue;
import com.garlavo.services.bean.NLSTeam;

import java.io.Serializable;
import java.util.List;

/**
 * This interface stands for a cell node in UI
 */
public interface UIEntry {
    /**
     * Placeholder
     */
    int TYPE_EMPTY_PLACEHOLDER = 12;

    /**
     * The schedule tab entry on home page
     */
    int TYPE_HOME_SCHEDULE_HEADER = 10;

    /**
     * Loading, load more
     */
    int TYPE_PAGING_LOADING = 9;

    /**
     * Sub category
     */
    int TYPE_SUB_CATEGORY = 8;

    /**
     * News header
     */
    int TYPE_HEAD_LINE = 7;

    /**
     * News list header
     */
    int TYPE_NEWS_HEADER = 6;

    /**
     * Schedule header
     */
    int TYPE_SCHEDULE_DATE = 5;

    /**
     * Separator
     */
    int TYPE_SEPARATOR = 4;

    /**
     * Program
     */
    int TYPE_PROGRAM = 3;

    /**
     * For each game
     */
    int TYPE_GAME = 2;

    /**
     * Links
     */
    int TYPE_LINK = 1;

    /**
     * Dynamic leads
     */
    int TYPE_DYNAMIC_LEADS = 0;

    /**
     * A league header for schedule page
     */
    int TYPE_SCHEDULE_LEAGUE = 11;
    /**
     * The standings codes extend the set to 0 through 14 with no value reused, so a switch on
     * getType() can tell each kind apart.
     */
    int TYPE_STANDINGS = 13;
    int TYPE_STANDINGS_HEADER = 14;

    int getType();

    String getId();

    String getTitle();

    String getSubTitle();

    String getDescription();

    String getPrimaryImage();

    String getSecondaryImage();

    UIDetails getDetails();

    List<UIEntry> getChildren();

    List<NLSTeam> getTeams();

    /**
     * A simple implementation, can ignore the non-necessary data.
     */
    class SimpleEntry implements UIEntry, Serializable {
        /**
         * Fixed at construction; UIGame, for instance, passes TYPE_GAME.
         */
        private final int mType;

        public SimpleEntry(int type) {
            mType = type;
        }

        @Override
        public int getType() {
            return mType;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getSubTitle() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getPrimaryImage() {
            return null;
        }

        @Override
        public String getSecondaryImage() {
            return null;
        }

        @Override
        public UIDetails getDetails() {
            return null;
        }

        @Override
        public List<UIEntry> getChildren() {
            return null;
        }

        @Override
        public List<NLSTeam> getTeams() {
            return null;
        }
    }

    class DataEntry extends SimpleEntry {
        private final JsonValue mData;

        public DataEntry(JsonValue data, int type) {
            super(type);
            mData = data;
            // setUP runs inside this constructor after mData is stored, so an override sees the
            // data but runs before the subclass's own field initializers, which can then overwrite
            // what it set.
            setUP(mData);
        }

        /**
         * Does nothing unless a subclass overrides it.
         */
        protected void setUP(JsonValue data) {

        }

        /**
         * Returns the payload given to the constructor, which may be null since it is not checked.
         */
        public JsonValue getData() {
            return mData;
        }
    }
}
