/*
 * Marks the start of a named group in a standings list: a serializable entry that passes 14 to
 * SimpleEntry and stores a group name it never changes.
 */
package com.garlavo.app.template.bean;

import com.garlavo.app.core.bean.UIEntry;

import java.io.Serializable;

public class UIStandingHeader extends UIEntry.SimpleEntry implements Serializable {


    private static final long serialVersionUID = -8976230342398472404L;

    public UIStandingHeader(String name) {
        super(14);
        // No setter exists, so the name given here is the only value getGroupName can return.
        this.groupName = name;
    }

    private String groupName;

    public String getGroupName() {
        return groupName;
    }
}
