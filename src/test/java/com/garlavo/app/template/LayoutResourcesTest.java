/*
 * Inflates the splash and main layouts with the app's themes under a plain Application. It also
 * checks that resources the app resolves by name exist and that fixed ids match. themed wraps the
 * application context in a given theme so each layout's theme attributes resolve. The main layout
 * goes through a cloned inflater whose factory turns every fragment tag into an empty FrameLayout.
 * getIdentifier lookups return 0 for a missing resource, and the airship R class's ids are
 * compared with those generated for the same drawable names.
 */
package com.garlavo.app.template;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavo.app.core.ui.widget.NLDrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The resources of src/main/res: the splash and main screens' layouts inflate, and the resources
 * the code looks up by name or by a fixed id are there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutResourcesTest {

    /**
     * The plain Application carries no activity theme, so without this wrapper layouts that
     * reference theme attributes could not resolve them.
     */
    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    @Test
    public void splashAndMainLayoutsInflate() {
        Context splash = themed(R.style.AppTheme_NoTitleBar);
        // A null root inflates the tree without a parent's layout params, which is enough to look
        // views up.
        View view = LayoutInflater.from(splash).inflate(R.layout.activity_splash, null);
        assertTrue(view.findViewById(R.id.advertisement) instanceof ImageView);
        assertNotNull(LayoutInflater.from(themed(R.style.AppTheme_Restore))
                .inflate(R.layout.activity_splash_restore, null));
        // the splash window background (colour + bitmap) resolves
        TypedArray a = splash.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // getDrawable returns null when the theme leaves the attribute unset, so non-null shows
        // the splash theme supplies a background that resolves.
        assertNotNull(a.getDrawable(0));
        // After recycle the TypedArray goes back to the framework's pool and must not be read
        // again.
        a.recycle();

        // MainActivity's layout; its <fragment> tags are stood in by frames (the fragments get
        // their own layouts), everything else inflates as written
        final Context main = themed(R.style.AppTheme);
        // The clone gets its own factory slot; setFactory2 throws if a factory is already set, and
        // setting it on the shared inflater would affect the later inflations below.
        LayoutInflater inflater = LayoutInflater.from(main).cloneInContext(main);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // The parent-aware variant delegates, so both ways the inflater calls the factory
                // get the same substitution.
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Null for any other name lets the inflater build the view normally; the
                // FrameLayout reads android:id from attrs, so findViewById(R.id.fragment_page)
                // still finds the placeholder.
                return "fragment".equals(name) ? new FrameLayout(context, attrs) : null;
            }
        });
        View root = inflater.inflate(R.layout.activity_main, null);
        assertTrue(root.findViewById(R.id.drawer) instanceof NLDrawerLayout);
        assertNotNull(root.findViewById(R.id.fragment_page));
        View menu = LayoutInflater.from(main).inflate(R.layout.fragment_menu_master, null);
        assertNotNull(menu.findViewById(R.id.fragment_menu));
        assertNotNull(LayoutInflater.from(main).inflate(R.layout.item_menu, null).findViewById(R.id.title));
    }

    @Test
    public void resourcesLookedUpByNameAndFixedIds() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // getIdentifier returns 0 when the package has no resource of that name and type.
        assertNotEquals(0, res.getIdentifier("builtin_configuration", "xml", pkg));
        assertNotEquals(0, res.getIdentifier("m_video", "layout", pkg));
        assertNotEquals(0, res.getIdentifier("m_top_bar_panel", "id", pkg));
        assertNotEquals(0, res.getIdentifier("item_menu_image_home", "drawable", pkg));
        // the hand-written airship R keeps its ids: they name the push icons
        assertEquals(com.garlavo.notification.impl.airship.R.drawable.icon_push_notification_small_icon,
                res.getIdentifier("icon_push_notification_small_icon", "drawable", pkg));
        assertEquals(com.garlavo.notification.impl.airship.R.drawable.icon_push_notification_larger_icon,
                res.getIdentifier("icon_push_notification_larger_icon", "drawable", pkg));
        // Loading the drawable shows the fixed id points at a real resource, not just at a
        // matching number.
        assertNotNull(res.getDrawable(com.garlavo.notification.impl.airship.R.drawable.icon_push_notification_small_icon));
        // DeviceInfoManager's device type: 1 = phone on the default configuration
        TypedArray a = context.obtainStyledAttributes(null, new int[]{R.attr.deviceType}, 0, R.style.DeviceType);
        // getInt falls back to 0 when the DeviceType style lacks the attribute, so reading 1 shows
        // the style sets it.
        assertEquals(1, a.getInt(0, 0));
        a.recycle();
    }
}
