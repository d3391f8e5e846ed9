/*
 * Reads the device type, device id and app version name once at init and serves them afterwards.
 * The type is an int from a styled theme attribute and is tested as a bit mask. DeviceTypeChecker
 * exposes the same test statically through the registered instance.
 */
package com.garlavo.app.core.application.manager.impl;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;

import com.garlavo.app.core.R;
import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.engine.application.AppModule;
import com.garlavo.security.util.DeviceInfo;

public class DeviceInfoManager extends BaseApplicationManager
{
    private int deviceType;

    private String deviceId;

    private String deviceName;

    public static DeviceInfoManager getInstance()
    {
        return (DeviceInfoManager) AppModule.ModuleRegistry.get("app.manager.application");
    }

    @Override
    protected void onInit(Application application)
    {
        super.onInit(application);

        deviceType = readDeviceType(application);
        deviceId = DeviceInfo.getDeviceId(application);
        // deviceName is filled with the app version name from DeviceInfo, not with a device model.
        deviceName = DeviceInfo.getAppVersionName(application);
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public boolean hasDeviceType(int type)
    {
        // True when type shares any bit with deviceType; with the default 1, hasDeviceType(1) is
        // true and hasDeviceType(2) is false.
        return (deviceType & type) != 0;
    }

    private static int readDeviceType(Context context)
    {
        int[] attrs = new int[] {R.attr.deviceType};

        TypedArray typedArray = context.obtainStyledAttributes(null, attrs, 0, R.style.DeviceType);
        // Falls back to 1 when the DeviceType style leaves the attribute unset; recycle returns
        // the array to the pool, so it must not be read afterwards.
        int type = typedArray.getInt(0, 1);
        typedArray.recycle();

        return type;
    }

    public static final class DeviceTypeChecker
    {
        public static boolean hasDeviceType(int type)
        {
            // Valid only after onInit; before that deviceType is 0, so this returns false for
            // every type.
            return getInstance().hasDeviceType(type);
        }
    }
}
