/*
 * A single alert setting: type, name, section type, tags and several on/off flags. The user's
 * switch state falls back to the default-on flag until switchOn sets it. clone copies the tag
 * array, and bind resolves a tag name against a team or game notification.
 */
package com.garlavo.notification.bean.impl;

import com.garlavo.common.RewriteManager;

import java.io.Serializable;
import java.util.Arrays;

public class Alert implements Serializable, Cloneable
{
    protected String type;

    protected String name;

    protected boolean enabled;

    protected boolean isDefaultOn;

    protected boolean isDisplay;

    /**
     * A Boolean, not a boolean, so that null can mean the switch has not been set and isSwitchOn
     * falls back to isDefaultOn.
     */
    protected Boolean isSwitchOn;

    protected String[] tags;

    protected String sectionType;

    protected boolean isFromConfig;

    /**
     * Leaves type, name and tags null and every boolean flag false. The caller fills in the rest.
     */
    public Alert(String sectionType, boolean isFromConfig)
    {
        this.sectionType = sectionType;
        this.isFromConfig = isFromConfig;
    }

    /**
     * Alerts built in code start enabled, displayed and on by default, with isFromConfig false.
     */
    public Alert(String sectionType, String type, String name, String[] tags)
    {
        this(sectionType, false);
        this.name = name;
        this.type = type;
        isDefaultOn = true;
        isDisplay = true;
        enabled = true;
        this.tags = tags;
    }

    /**
     * Same as the previous constructor, except the caller chooses the default-on state.
     */
    public Alert(String sectionType, String type, String name, boolean isDefaultOn, String[] tags)
    {
        this(sectionType, false);
        this.name = name;
        this.type = type;
        this.isDefaultOn = isDefaultOn;
        this.isDisplay = true;
        this.enabled = true;
        this.tags = tags;
    }

    /**
     * super.clone already copies every field shallowly, and the explicit assignments copy the same
     * values again. The tags array is then replaced with a copy, while the tag strings themselves
     * stay shared.
     */
    @Override
    public Alert clone() throws CloneNotSupportedException
    {
        Alert clone =  (Alert)super.clone();
        clone.sectionType = this.sectionType;
        clone.isFromConfig = this.isFromConfig;
        clone.name = this.name;
        clone.type = this.type;
        clone.isDefaultOn = this.isDefaultOn;
        clone.isDisplay = this.isDisplay;
        clone.enabled = this.enabled;
        clone.isSwitchOn = this.isSwitchOn;
        clone.tags = this.tags;
        // A null tags array stays null. Otherwise the clone gets its own array of the same length,
        // so writing a slot in the clone leaves the original's array untouched.
        if(this.tags == null)
            clone.tags = null;
        else
        {
            clone.tags = new String[this.tags.length];
            for (int i = 0; i < this.tags.length; ++i)
            {
                clone.tags[i] = this.tags[i];
            }
        }
        return clone;
    }

    public boolean isFromConfig()
    {
        return isFromConfig;
    }

    public void setFromConfig(boolean fromConfig)
    {
        isFromConfig = fromConfig;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Runs the stored name through RewriteManager on every read, while toString prints the raw
     * name.
     */
    public String getName()
    {
        return RewriteManager.getInstance().rewrite(name);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isDefaultOn()
    {
        return isDefaultOn;
    }

    public void setDefaultOn(boolean defaultOn)
    {
        isDefaultOn = defaultOn;
    }

    public boolean isDisplay()
    {
        return isDisplay;
    }

    public void setDisplay(boolean display)
    {
        isDisplay = display;
    }

    /**
     * The explicit switch state wins once it is set. For example, an alert with isDefaultOn true
     * that was never switched returns true, and after switchOn(false) it returns false whatever
     * the default is.
     */
    public boolean isSwitchOn()
    {
        return isSwitchOn == null? isDefaultOn():isSwitchOn;
    }

    /**
     * After this call the field is non-null, and no method here sets it back to null, so the
     * default can no longer take effect.
     */
    public void switchOn(boolean isSwitchOn)
    {
        this.isSwitchOn = isSwitchOn;
    }

    public String[] getTags()
    {
        return tags;
    }

    public void setTags(String[] tags)
    {
        this.tags = tags;
    }

    public String getSectionType()
    {
        return sectionType;
    }

    /**
     * Looks up the value a tag refers to on the given notification. bind("teamCode", team) returns
     * team.getTeamCode(). "gameId" and "gameCode" both return the game's id. A null argument, an
     * unknown tag or a mismatched adapter type (for example, "teamCode" with a GameNotification)
     * returns null.
     */
    public String bind(String tag, Object adapter)
    {
        String target = null;
        if (tag != null && adapter != null)
        {
            if (tag.equals("teamCode") && adapter instanceof TeamNotification)
            {
                target = ((TeamNotification) adapter).getTeamCode();
            } else if (tag.equals("gameId") && adapter instanceof GameNotification)
            {
                target = ((GameNotification) adapter).getGameId();
            } else if (tag.equals("gameCode") && adapter instanceof GameNotification)
            {
                target = ((GameNotification) adapter).getGameId();
            }
        }
        return target;
    }

    @Override
    public String toString()
    {
        return "Alert{" +
                "isFromConfig=" + isFromConfig +
                ", sectionType='" + sectionType + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", enabled=" + enabled +
                ", isDefaultOn=" + isDefaultOn +
                ", isDisplay=" + isDisplay +
                ", isSwitchOn=" + isSwitchOn +
                ", tags=" + Arrays.toString(tags) +
                '}';
    }
}
