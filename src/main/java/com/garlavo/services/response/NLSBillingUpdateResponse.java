/*
 * Treats a billing update as successful only when the reply code is "updatesuccess".
 */
package com.garlavo.services.response;

import android.text.TextUtils;

public class NLSBillingUpdateResponse extends NLSAbsCodeResponse {
    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "updatesuccess");
    }
}
