package com.garlavo.app.core.ui.widget;

import android.app.Activity;
import android.content.Context;

/**
 * The home-as-up indicator of an activity's title bar: the drawer bars, turning into the back arrow as the drawer
 * opens, styled by the bar's themed context.
 */
public class TitleDrawable extends DrawerArrowDrawable.ActivityArrowDrawable {

    /**
     * Package-private; outside the package instances come from Builder.
     */
    TitleDrawable(Activity activity, Context context) {
        super(activity, context);
    }

    public static class Builder {

        private final Activity activity;
        private final Context context;

        public Builder(Activity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        /**
         * A new drawable each call, for the activity and themed context given.
         */
        public TitleDrawable build() {
            return new TitleDrawable(activity, context);
        }
    }
}
