/*
 * Counts an upsell as successful only when the inherited code is "subscribedsuccess"; a null code
 * gives false.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

public class NLSUpsellResponse extends NLSAbsCodeResponse {

    @Override
    public boolean isSuccess() {
        return TextUtils.equals(getCode(), "subscribedsuccess");
    }

}
