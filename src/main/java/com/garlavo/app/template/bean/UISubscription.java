/*
 * Holds a subscription check result: a status code and a has-subscription flag, with isNoAccess
 * testing the code against one fixed string.
 */
package com.garlavo.app.template.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class UISubscription implements Serializable {

    private static final long serialVersionUID = -1195919556701344761L;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private String code;

    public boolean isNoAccess() {
        // TextUtils.equals accepts null, so an unset code gives false here instead of throwing.
        return TextUtils.equals(code, "noaccess");
    }

    /**
     * Defaults to false until setHasSubscription is called.
     */
    private boolean hasSubscription;

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;

    }

    public boolean hasSubscription() {
        return hasSubscription;
    }
}
