/*
 * Treats a profile update as successful only when the inherited code equals "updatesuccess"; a
 * null code gives false.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

public class NLSProfileUpdateResponse extends NLSAbsCodeResponse
{
    @Override
    public boolean isSuccess()
    {
        return TextUtils.equals(getCode(), "updatesuccess");
    }
}
