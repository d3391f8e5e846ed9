/*
 * Counts the request as successful only when the inherited code is "activationsent"; a null code
 * gives false.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

public class NLSSendActivationEmailResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "activationsent");
    }

}
