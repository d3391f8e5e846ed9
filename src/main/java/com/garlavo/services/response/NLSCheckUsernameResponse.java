/*
 * Treats a username as free only when the reply code is "available".
 */
package com.garlavo.services.response;

import android.text.TextUtils;

public class NLSCheckUsernameResponse extends NLSAbsCodeResponse {
    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "available");
    }
}
