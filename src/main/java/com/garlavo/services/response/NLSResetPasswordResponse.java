/*
 * Counts a reset request as successful only for the code "resetpasswordsent", and passes the key
 * "resetpassword" with the code to DeviceUtils.getCoreMessage for a message.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.DeviceUtils;

public class NLSResetPasswordResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "resetpasswordsent");
    }

    public String getResultMsg()
    {
        return DeviceUtils.getCoreMessage("resetpassword", getCode());
    }
}
