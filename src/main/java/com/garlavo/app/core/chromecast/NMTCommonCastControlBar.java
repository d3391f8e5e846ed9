/*
 * Cast control bar that builds its media route action provider with a dialog context taken from
 * the activity's support action bar theme when one is available.
 */
package com.garlavo.app.core.chromecast;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.AttributeSet;

import com.garlavo.android.chromecast.ui.widget.NLCommonCastControlBar;

public class NMTCommonCastControlBar extends NLCommonCastControlBar {


    public NMTCommonCastControlBar(Context context) {
        super(context);
    }

    public NMTCommonCastControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CastMediaRouteActionProvider createActionProvider(Context context, int selectorDialogThemeId) {

        Context dialogContext = context;
        // For an ActionBarActivity, the action bar's themed context is used so the route chooser
        // dialog picks up the action bar theme; any other context is passed through unchanged.
        if (context instanceof ActionBarActivity) {
            dialogContext = ((ActionBarActivity)context).getSupportActionBar().getThemedContext();
        }
        return super.createActionProvider(dialogContext, selectorDialogThemeId);
    }
}
