/*
 * Holds the app's current dynamic menu as a ConfigNode tree, lets callers look up items in it, and
 * notifies registered listeners when a different tree is set on the main thread. It also turns
 * menu items into display data: titles with highlighted ampersands, and icons that either load
 * asynchronously from a URI through ImageFetcher or come from a drawable resource derived from the
 * item's attribute name. Bitmap icons are wrapped in a stateful drawable that multiplies them by
 * the primary colour when the view is both enabled and checked. Wrappers are cached per source
 * drawable and share one state-to-filter map that is created on first use.
 */
package com.garlavo.app.template.application.launch;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.template.R;
import com.garlavo.common.image.ImageCallback;
import com.garlavo.common.image.ImageFetcher;
import com.garlavo.common.image.ImageRequest;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.ui.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Manage the dynamic menu items.
 *
 */
public class MenuManager extends BaseApplicationManager {

    /**
     * Insertion-ordered, so listeners are notified in registration order; being a set, it ignores
     * a second registration of the same listener.
     */
    private final Set<OnDynamicMenuChangedListener> menuListeners = new LinkedHashSet<OnDynamicMenuChangedListener>();
    /**
     * Root of the menu tree, which stays null until setCurrentMenu is called; the lookups and
     * getItemAttribute all search this node.
     */
    private ConfigNode currentMenu;
    /**
     * Created lazily on the first remote icon load and then reused for every later request.
     */
    private MenuImageCallback imageCallback;
    /**
     * Weak keys let a tinted wrapper be dropped once its source drawable is no longer referenced
     * elsewhere.
     */
    private WeakHashMap<Drawable,Drawable> tintedDrawables;
    /**
     * Shared by every StateTintDrawable, whose entries are tried in insertion order with the first
     * match winning; keys are arrays compared by identity, so the map is only iterated, never
     * looked up by key.
     */
    private LinkedHashMap<int[], ColorFilter> stateColorFilters;

    /**
     * Casts whatever is registered under this module key, so the cast fails if another type is
     * registered there.
     */
    public static MenuManager getInstance() {
        return (MenuManager) AppModule.ModuleRegistry.get("lib.manager.menu");
    }

    @Override
    protected void onInit(Application app) {
        super.onInit(app);
    }

    /**
     * Enforces the main thread, then stores and notifies only when the reference differs, so
     * setting the same node again fires nothing. Listeners are iterated over a copy, so one may
     * register or unregister during its callback without a ConcurrentModificationException.
     */
    public void setCurrentMenu(final ConfigNode menu) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("notifyMenuLoaded can only be called in main thread.");
        }

        if (currentMenu != menu) {
            this.currentMenu = menu;

            for (OnDynamicMenuChangedListener listener : new ArrayList<OnDynamicMenuChangedListener>(menuListeners)) {
                listener.onMenuChanged(this, menu);
            }
        }
    }

    public ConfigNode getCurrentMenu() {
        return currentMenu;
    }

    public ConfigNode findMenuItem(ConfigNode menuItem) {
        return ConfigNode.NodeUtils.find(currentMenu, menuItem);
    }

    public ConfigNode findMenuItemById(String id) {
        return ConfigNode.NodeUtils.findById(currentMenu, id);
    }

    /**
     * Returns null for a null item or a blank label, otherwise the trimmed label. If it contains
     * an ampersand, every one is wrapped in a fixed-colour font tag and the whole string is parsed
     * as HTML, so "Tom & Jerry" comes back as styled text; any other markup in the label is then
     * interpreted too.
     */
    public CharSequence getMenuTitle(ConfigNode menuItem) {
        if (menuItem == null) return null;
        String label = menuItem.getLabel();
        if (label == null || (label = label.trim()).length() == 0) return null;
        if (label.indexOf('&') != -1) {
            return Html.fromHtml(label.replace("&", "<font color='#FAC110'>&</font>"));
        }
        return label;
    }

    /**
     * Loads the icon of the menu item into the view and shows or hides the view.
     * @param menuItem The menu item.
     * @param imageView The target view.
     */
    public void loadMenuIcon(ConfigNode menuItem, View imageView) {
        // Starts true, and the remote branch keeps it true even before the image arrives.
        boolean visible = true;
        final ConfigNode.Property icon = menuItem.getAttribute();
        // The attribute's value is treated as a remote image URI and its name as a local icon
        // name; for both, a blank value or "none" in any case counts as absent.
        String iconUri = icon.getValue();

        if (iconUri != null && (iconUri = iconUri.trim()).length() != 0 && !iconUri.equalsIgnoreCase("none")) {
            if (imageCallback == null) {
                imageCallback = new MenuImageCallback();
            }

            final ImageRequest request = ImageRequest.obtain();
            request.uri = iconUri;
            request.targetView = imageView;
            request.callback = imageCallback;

            // The callback shows placeholders while the image is loading and sets the bitmap once
            // it arrives.
            ImageFetcher.getInstance().load(request);
        } else {
            if (imageView != null) {
                // Removes the view's key from the image fetcher before the local branch assigns a
                // drawable.
                ImageFetcher.removeKey(imageView);
            }

            visible = false;
            iconUri = icon.getName();
            if (iconUri != null && (iconUri = iconUri.trim()).length() != 0 && !iconUri.equalsIgnoreCase("none")) {
                visible = true;
            }

            Drawable drawable;

            if (visible) {
                Resources resources = getResources();
                String iconResource = getIconResourceName(iconUri);
                // The icon is resolved by name at runtime, and getIdentifier returns 0 when no
                // drawable has that name. That case falls back to the placeholder, which is null,
                // so the view stays visible but empty.
                int drawableResId = resources.getIdentifier(iconResource, "drawable",
                        getApplication().getPackageName());
                if (drawableResId != 0) {
                    drawable = resources.getDrawable(drawableResId);
                    // Only bitmap drawables are tinted; other resource drawable types are shown
                    // unchanged.
                    if (tintIcons && drawable instanceof BitmapDrawable) {
                        drawable = tintDrawable(drawable); //Apply state change
                    }
                } else {
                    drawable = getPlaceholderDrawable();
                }
            } else
                drawable = null;

            setViewDrawable(imageView, drawable);
        }

        // Hidden only when neither a URI nor an icon name is usable.
        ViewUtils.setVisible(imageView, visible);
    }

    /**
     * Non-ImageView targets receive the drawable as their background, and a null target is
     * ignored.
     */
    private void setViewDrawable(View targetView, Drawable drawable) {
        if (targetView != null) {
            if (targetView instanceof ImageView) {
                ((ImageView) targetView).setImageDrawable(drawable);
            } else {
                targetView.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Returns null, so every placeholder call clears the view's image or background.
     */
    private Drawable getPlaceholderDrawable() {
        return null;
    }

    /**
     * Returns the cached wrapper for a drawable that has been seen before, otherwise builds one
     * and caches it under the source drawable as a weak key. The shared filter map is built on the
     * first call with one entry: enabled plus checked maps to a multiply by the app_primary
     * colour.
     */
    private Drawable tintDrawable(Drawable d) {
        if (d == null) {
            return null;
        }
        Drawable cachedDrawable = null;

        if (tintedDrawables == null) {
            tintedDrawables = new WeakHashMap<Drawable, Drawable>();
        } else {
            cachedDrawable = tintedDrawables.get(d);
        }

        Drawable newDrawable = cachedDrawable;

        if (newDrawable == null) {
            if (stateColorFilters == null) {
                stateColorFilters = new LinkedHashMap<int[], ColorFilter>();
                // Both states are required, because stateSetMatches needs every listed state to be
                // present in the view's state.
                stateColorFilters.put(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                        new PorterDuffColorFilter(getResources().getColor(R.color.app_primary), PorterDuff.Mode.MULTIPLY));
            }

            // Wraps a copy so the cached wrapper does not keep its source drawable reachable.
            Drawable.ConstantState state = d.getConstantState();
            // When the drawable has no constant state, the source itself is wrapped instead of a
            // copy.
            newDrawable = new StateTintDrawable(state != null ? state.newDrawable(getResources()) : d, stateColorFilters);

            tintedDrawables.put(d, newDrawable);
        }

        return newDrawable;
    }

    /**
     * For example, "P_Home" is lower-cased to "p_home", its prefix is stripped to "home", and it
     * yields "item_menu_image_home". Lower-casing happens first, so an upper-case "P_" prefix is
     * also stripped, but only once.
     */
    private static String getIconResourceName(String resourceName) {
        String resource;

        resourceName = resourceName.toLowerCase(Locale.US);
        if (resourceName.startsWith("p_")) {
            resourceName = resourceName.substring(2);
        }

        resource= "item_menu_image_" + resourceName;

        return resource;
    }

    /**
     * Searches only the direct children of the current menu, matches names to itemId
     * case-insensitively, and returns the first match's child for key. Returns null when there is
     * no menu, no children or no match.
     */
    public String getItemAttribute(String itemId, String key) {
        if (currentMenu != null && currentMenu.getChildren() != null) {
            for (ConfigNode node : currentMenu.getChildren()) {
                if (node.getName().equalsIgnoreCase(itemId)) {
                    return node.getChildByName(key);
                }
            }
        }

        return null;
    }

    /**
     * Routes fetcher events to the target view: the placeholder during loading and progress, and
     * the bitmap on load. A failure leaves the view as it was.
     */
    private class MenuImageCallback implements ImageCallback {

        @Override
        public void onLoading(final ImageRequest info) {
            setViewDrawable(info.targetView, getPlaceholderDrawable());
        }

        @Override
        public void onProgress(ImageRequest info, int progress) {
            setViewDrawable(info.targetView, getPlaceholderDrawable());
        }

        @Override
        public void onFailed(ImageRequest info) {
        }

        @Override
        public void onLoaded(ImageRequest info, Bitmap bitmap) {
            applyBitmap(info, bitmap);
        }

        @Override
        public void onComplete(ImageRequest info, Bitmap bitmap) {
            // Applies the bitmap on completion only for a cancelled request; for other requests
            // the bitmap is applied in onLoaded.
            if (info.isCancelled()) {
                applyBitmap(info, bitmap);
            }
        }

        private void applyBitmap(ImageRequest info, Bitmap bitmap) {
            if (bitmap != null) {
                // Marking the bitmap as high density makes BitmapDrawable scale it as a 240 dpi
                // image, so on lower-density screens it is drawn smaller than its pixel size.
                bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

                // Each view gets its own BitmapDrawable so view state and callbacks are not
                // shared.
                Drawable drawable = new BitmapDrawable(getResources(), bitmap);

                if (tintIcons) {
                    // Each load creates a new BitmapDrawable, so each load also creates and caches
                    // a new wrapper.
                    drawable = tintDrawable(drawable);
                }

                setViewDrawable(info.targetView, drawable);
            } else {
                setViewDrawable(info.targetView, getPlaceholderDrawable());
            }
        }
    }

    /**
     * Main thread only; a null listener is ignored and a duplicate is absorbed by the set.
     */
    public void registerListener(OnDynamicMenuChangedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("registerOnDynamicMenuChangedListener can only be called in main thread.");
        }

        if (listener != null) {
            menuListeners.add(listener);
        }
    }

    /**
     * A null listener is ignored. A listener removed during a notification still receives that
     * notification, because setCurrentMenu iterates over a copy.
     */
    public void unregisterListener(OnDynamicMenuChangedListener listener) {
        if (listener != null) {
            menuListeners.remove(listener);
        }
    }

    /**
     * Get notification of the dynamic menu loading completed.
     * Can only be called in main thread.
     *
     */
    public interface OnDynamicMenuChangedListener {

        /**
         * The menu is loaded or the menu is changed.
         * @param menuManager MenuManager.
         * @param menu The new menu.
         */
        void onMenuChanged(MenuManager menuManager, ConfigNode menu);
    }

    /**
     * A wrapper with zero inset that picks its colour filter from the current state and always
     * reports itself stateful, so the view delivers state changes to it.
     */
    private static class StateTintDrawable extends InsetDrawable {

        private final LinkedHashMap<int[], ColorFilter> stateFilters;
        /**
         * The last filter that was set, compared by reference to decide whether a state change
         * altered the drawing.
         */
        private ColorFilter currentColorFilter;

        StateTintDrawable(Drawable drawable, LinkedHashMap<int[], ColorFilter> stateFilters) {
            super(drawable, 0);

            this.stateFilters = stateFilters;
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.currentColorFilter = cf;
            super.setColorFilter(cf);
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            ColorFilter newColor = null;
            for (Map.Entry<int[], ColorFilter> entry : stateFilters.entrySet()) {
                if (StateSet.stateSetMatches(entry.getKey(), stateSet)) {
                    newColor = entry.getValue();
                    break;
                }
            }

            boolean changed;
            if (newColor != currentColorFilter) {
                setColorFilter(newColor);
                super.onStateChange(stateSet);
                changed = true;
            } else {
                changed = super.onStateChange(stateSet);
            }

            return changed;
        }

        @Override
        public boolean isStateful() {
            // Needed because a wrapped bitmap is not stateful, so without this onStateChange would
            // never be called.
            return true;
        }
    }

    /**
     * Parsing the literal always yields true, and the flag gates tinting in both the local and the
     * remote icon paths.
     */
    private static final boolean tintIcons = Boolean.parseBoolean("true");
}
