/*
 * Gives the app's activities a shared base that wraps their context through the font manager,
 * hides the support action bar's built-in title and reads localized config text. On create, if an
 * action bar exists, an ActionBarBackground is set as its background. Later title changes and logo
 * toggles are forwarded to that same drawable, which draws either the logo centred or a title
 * TextView sized to its bounds. The drawable field stays null when there is no action bar, so the
 * forwarding methods then do nothing.
 */
package com.garlavo.app.template.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.core.ui.activity.NMTBaseActivity;
import com.garlavo.app.core.ui.widget.TitleDrawable;
import com.garlavo.app.template.R;
import com.garlavo.app.template.application.launch.FontManager;
import com.garlavo.engine.application.config2.ConfigManager;

public class TigoBaseActivity extends NMTBaseActivity {

    /**
     * Set only by onChanged when a support action bar exists; null otherwise, which the title and
     * logo forwarders check.
     */
    private ActionBarBackground actionBarBackground;

    @Override
    public void create(Bundle savedInstanceState) {
        super.create(savedInstanceState);
        // Runs after super.create; if no action bar exists at this point, no background is
        // installed and later title and logo calls are ignored.
        onChanged();
        AirshipBaseApplication.getNotificationManager().registerActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AirshipBaseApplication.getNotificationManager().unregisterActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AirshipBaseApplication.getNotificationManager().attachActivity(this);
    }

    /**
     * Looks the key up through the config manager's localized text access rather than Android
     * string resources.
     */
    public String getConfigValue(String key) {
        return ConfigManager.ConfigAccess.LocalizedText.getLocalized(key);
    }

    private void onChanged() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because ActionBarBackground draws the title text
            // itself.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBarBackground = new ActionBarBackground(this);
            actionBar.setBackgroundDrawable(actionBarBackground);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is handed to super, so this activity's resources and views come from
        // the font manager's wrapper rather than the raw base.
        super.attachBaseContext(FontManager.getInstance().wrapContext(newBase));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Null when there is no action bar or before create has built it; the title then reaches
        // only the superclass.
        if (actionBarBackground != null) {
            actionBarBackground.setTitle(title);
        }
    }

    public Drawable createTitleDrawable() {
        ActionBar actionBar = getSupportActionBar();
        // Prefers the action bar's themed context so the drawable follows the bar's theme, falling
        // back to the activity when there is no bar or no themed context.
        Context context = actionBar == null ? null : actionBar.getThemedContext();
        context = context == null ? this : context;
        return new TitleDrawable.Builder(this, context).build();
    }

    public void setLogoVisible(boolean visible) {
        if (actionBarBackground != null) {
            actionBarBackground.setLogoVisible(visible);
        }
    }

    /**
     * Action bar background that draws either the centered logo or the title text.
     */
    private static class ActionBarBackground extends InsetDrawable {

        private final Drawable logo;

        private final TextView titleView;

        private boolean logoVisible;

        public ActionBarBackground(Context context) {
            // The app background drawable is wrapped with a zero inset, so it fills the whole
            // bounds.
            super(context.getResources().getDrawable(R.drawable.app_actionbar_background), 0);
            //noinspection deprecation
            logo = context.getResources().getDrawable(R.drawable.app_actionbar_logo);
            // Logo bounds are fixed at its intrinsic size from the origin; draw centres it by
            // translating the canvas instead of changing these bounds.
            logo.setBounds(0, 0, logo.getIntrinsicWidth(), logo.getIntrinsicHeight());
            titleView = createTitleView(context);
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (logoVisible) {
                Rect bounds = getBounds();
                Rect logoBounds = logo.getBounds();
                // Saving and restoring keeps the translation from affecting later drawing on the
                // shared canvas.
                int saved = canvas.save();
                // Offsets centre the logo: with bounds 400x56 and a 120x40 logo it is shifted by
                // (140, 8).
                canvas.translate((bounds.width() - logoBounds.width()) / 2.0f, (bounds.height() - logoBounds.height()) / 2.0f);
                logo.draw(canvas);
                canvas.restoreToCount(saved);
            } else {
                // Relies on the measure and layout done in onBoundsChange, since the view has no
                // parent to lay it out.
                titleView.draw(canvas);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // EXACTLY specs force the detached TextView to the full drawable size, so the centre
            // gravity from createTitleView centres the text within the bar.
            titleView.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
            titleView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            invalidateSelf();
        }

        void setTitle(CharSequence title) {
            titleView.setText(title);
            invalidateSelf();
        }

        void setLogoVisible(boolean visible) {
            logoVisible = visible;
            invalidateSelf();
        }

        private static TextView createTitleView(Context context) {
            // Built with the action bar title style attribute so it takes the theme's title
            // appearance, and the same attribute is passed to the font manager.
            TextView tv =
                    new TextView(context, null, R.attr.actionBarTitleStyle);
            FontManager.getInstance().applyFont(context, tv, null, R.attr.actionBarTitleStyle);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return tv;
        }
    }
}
