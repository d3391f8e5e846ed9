/*
 * Reports registration success only for the code "registered", and maps the code to a message by
 * passing the key "register" to DeviceUtils.getCoreMessage.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.DeviceUtils;

public class NLSRegistrationResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "registered");
    }

    public String getResultMsg()
    {
        return DeviceUtils.getCoreMessage("register", getCode());
    }
}
