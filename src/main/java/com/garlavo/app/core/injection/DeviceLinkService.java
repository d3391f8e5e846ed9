/*
 * Passes device-linking and password-reset calls to the APIManager in apiManager, returning its
 * responses and letting NLSException propagate.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.services.NLSException;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSResetPasswordResponse;

public class DeviceLinkService
{
    /**
     * Package-private and unset here; it must be assigned before either method is called.
     */
    APIManager apiManager;

    public NLSDeviceLinkResponse linkDevice(String token, String deviceName) throws NLSException
    {
        return apiManager.deviceLinking(token, deviceName);
    }

    public NLSResetPasswordResponse resetPassword(String userName) throws NLSException
    {
        return apiManager.resetPassword(userName);
    }
}
