/*
 * Cast controller activity that locks screen orientation by device type and uses the app-wide cast
 * manager from the ChromecastManager singleton.
 */
package com.garlavo.app.core.chromecast;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.app.core.application.manager.impl.ChromecastManager;
import com.garlavo.app.core.application.manager.impl.DeviceInfoManager;

public class NMTVideoCastControllerActivity extends NLVideoCastControllerActivity {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // onCreateView is the activity's view-inflation hook, so this orientation request runs
        // before the superclass builds each view; devices with type 1 get portrait, all others
        // landscape.
        if(DeviceInfoManager.DeviceTypeChecker.hasDeviceType(1))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected NLCastManager getCastManager() {
        // Returning the singleton's cast manager keeps this screen on the same cast manager
        // instance that the rest of the app uses.
        return ChromecastManager.getInstance().getCastManager();
    }
}
