/*
 * A named section with a type string. Neither field has a setter. getName passes the stored name
 * through the shared RewriteManager on every call, while toString prints the raw stored value.
 */
package com.garlavo.notification.bean;

import com.garlavo.common.RewriteManager;

import java.io.Serializable;

public class Section implements Serializable
{
    private String name;

    private String type;

    public String getName()
    {
        return RewriteManager.getInstance().rewrite(name);
    }

    public String getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return "Section{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
