/*
 * An Alert that is also an IReminder because it carries a start time. Both constructors set
 * isDefaultOn to true. The tag-based one leaves startTime at 0, and the time-based one leaves tags
 * null. The reminder id is simply the alert's type, so two custom alerts of the same type report
 * the same id.
 */
package com.garlavo.notification.bean.impl;

import com.garlavo.notification.bean.IReminder;

import java.io.Serializable;

public class CustomAlert extends Alert implements IReminder, Serializable
{

    private static final long serialVersionUID = -5259876687637120466L;

    protected long startTime;

    public CustomAlert(String sectionType, String type, String name, String[] tags)
    {
        super(sectionType, type, name, true, tags);
    }

    public CustomAlert(String sectionType, String type, String name, long startTime)
    {
        super(sectionType, type, name, true, null);
        this.startTime = startTime;
    }

    @Override
    public CustomAlert clone() throws CloneNotSupportedException
    {
        // The cast holds because Object.clone keeps the runtime class. Alert.clone supplies the
        // copied tag array.
        CustomAlert clone=  (CustomAlert)super.clone();
        clone.startTime = this.startTime;
        return clone;
    }

    @Override
    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Uses the type string as the identifier rather than any separate id.
     */
    @Override
    public String getReminderId()
    {
        return this.getType();
    }

    @Override
    public String toString()
    {
        return "CustomAlert{" +
                "startTime=" + startTime +
                "} " + super.toString();
    }
}
