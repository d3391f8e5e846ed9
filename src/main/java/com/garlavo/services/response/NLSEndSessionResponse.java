/*
 * Treats a session end as successful when the reply code is "logout", and looks up display text
 * for that code under "endsession".
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.util.DeviceUtils;

public class NLSEndSessionResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals("logout", getCode());
    }

    public String getResultMsg() {
        return DeviceUtils.getCoreMessage("endsession", getCode());
    }
}
