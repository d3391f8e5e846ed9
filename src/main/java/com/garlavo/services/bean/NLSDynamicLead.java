/*
 * Describes a featured item: what it points to and on which devices it may be shown. The int type
 * picks the kind of target, and isGame, isProgram, isLink and isSubscription each compare it with
 * one TYPE_ constant. The program, game, channel or link field carries the target itself. platform
 * is a bit mask read by isPhoneEnable and isTabletEnable.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A featured item that links to a game, program, link or subscription.
 */
public class NLSDynamicLead implements Serializable {

    private static final long serialVersionUID = 3985690499058832521L;

    /**
     * Bit values 2 and 4. Bit 0 (value 1) is not tested by either platform check.
     */
    private static final int PLATFORM_TABLET = 1 << 1;
    private static final int PLATFORM_PHONE = 1 << 2;

    /**
     * 0-game, 1-program, 2-link, 3-subscription
     */
    public static final int TYPE_GAME = 0;
    public static final int TYPE_PROGRAM = 1;
    public static final int TYPE_LINK = 2;
    public static final int TYPE_SUBSCRIPTION = 3;

    private int id;
    /**
     * 0-game, 1-program, 2-link, 3-subscription
     */
    private int type;
    private String title;
    private String subTitle;
    private String description;
    private String image;
    private String template;
    /**
     * Enabled platform flags. 2 - tablet, 4 - phone
     */
    private int platform;
    private String link;

    private NLSProgram program;
    private NLSGame game;
    private NLSChannel channel;

    /**
     * An unset type reads 0, so a lead with no type set reports true here. Any value outside 0-3
     * makes all four type checks false.
     */
    public boolean isGame() {
        return type == TYPE_GAME;
    }

    public boolean isProgram() {
        return type == TYPE_PROGRAM;
    }

    public boolean isLink() {
        return type == TYPE_LINK;
    }

    public boolean isSubscription() {
        return type == TYPE_SUBSCRIPTION;
    }

    /**
     * Tests one bit of the mask. Platform 6 (2|4) enables both devices, 4 enables phone only, 2
     * enables tablet only, and 0 or 1 enables neither.
     */
    public boolean isPhoneEnable() {
        return (getPlatform() & PLATFORM_PHONE) != 0;
    }

    public boolean isTabletEnable() {
        return (getPlatform() & PLATFORM_TABLET) != 0;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getTemplate() {
        return template;
    }

    public int getPlatform() {
        return platform;
    }

    public String getLink() {
        return link;
    }

    public NLSProgram getProgram() {
        return program;
    }

    public NLSGame getGame() {
        return game;
    }

    public NLSChannel getChannel() {
        return channel;
    }
}
