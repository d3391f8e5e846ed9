/*
 * Carries sign-in result strings (user name, code, MVPD id, first name, error, description,
 * refresh token), exposed through getters only.
 */
package com.garlavo.app.core.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.autofill.AutoFill;

public class MvpdSignInInfo implements CommonParser.XmlParsable {

    /**
     * Every annotated field uses path data; only this one adds a key, username, differing from its
     * field name.
     */
    @AutoFill(key = "username", path = "data")
    private String userName;

    /**
     * Unlike the other fields it carries no AutoFill annotation.
     */
    private String code;

    @AutoFill(path = "data")
    private String mvpdId;

    @AutoFill(path = "data")
    private String firstName;

    @AutoFill(path = "data")
    private String error;

    @AutoFill(path = "data")
    private String description;

    @AutoFill(path = "data")
    private String refreshToken;

    public String getUserName() {
        return userName;
    }

    public String getCode() {
        return code;
    }

    public String getMvpdId() {
        return mvpdId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
