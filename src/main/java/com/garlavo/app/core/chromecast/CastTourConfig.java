/*
 * Supplies a cast manager subclass that routes cast control to the app's own controller activity
 * and customizes the cast showcase tour. The tour subtitle comes from localized config text and is
 * shown with the app's showcase style.
 */
package com.garlavo.app.core.chromecast;

import android.app.Activity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.util.CastUtils;
import com.garlavo.android.chromecast.ui.activity.NLVideoCastControllerActivity;
import com.garlavo.app.core.R;
import com.garlavo.engine.application.config2.ConfigManager;

public class CastTourConfig extends NLCastManager {
    @Override
    protected Class<? extends NLVideoCastControllerActivity> getTargetActivityClass() {
        //Override method to return custom chromecast controller activity
        return NMTVideoCastControllerActivity.class;
    }

    @Override
    protected boolean showCaseView(Activity activity, MenuItem menuItem, String title, int targetId, RelativeLayout.LayoutParams lpSubTitle) {
        //Show tour view with customized message and layout
        String subTitle = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.player.chromecasttour");
        // A new layout params object is assigned here, so the subtitle is always placed by these
        // rules: bottom of the parent, centred horizontally, 150 pixels above the bottom edge.
        lpSubTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpSubTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpSubTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpSubTitle.setMargins(0, 0, 0, 150);
        // The null argument and the style resource are passed straight to the shared showcase
        // helper, whose boolean result is returned unchanged.
        return CastUtils.showCaseView(activity, menuItem, subTitle, null, R.style.ShowCaseviewStyle, lpSubTitle);
    }
}
