package android.support.v4.view;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reaches ViewPager's package-private hooks (support 25.3.1) for the app's pager decorations: the internal page
 * change listener, which a decor view gets before the user's listeners, and one adapter change listener per
 * pager.
 */
public final class NLViewPagerHacker {

    /** A view added to a ViewPager as a decoration, not as a page (with {@link ViewPager.DecorView}). */
    public interface Decor {
    }

    /**
     * Like ViewPager.OnAdapterChangeListener but without the pager argument, which the wrapper
     * drops.
     */
    public interface OnAdapterChangeListener {
        void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    /**
     * Holds the wrapper registered per pager so a later call can remove it; weak keys let a
     * discarded pager leave the map. The map is not synchronized, so all calls must come from one
     * thread.
     */
    private static final Map<ViewPager, ViewPager.OnAdapterChangeListener> ADAPTER_LISTENERS = new WeakHashMap<>();

    private NLViewPagerHacker() {
    }

    /**
     * ViewPager keeps one internal listener: this replaces whatever was set before, so only one
     * caller per pager can use it.
     */
    public static void setInternalPageChangeListener(ViewPager pager, ViewPager.OnPageChangeListener listener) {
        pager.setInternalPageChangeListener(listener);
    }

    /** Replaces the pager's adapter change listener set here before (null: removes it). */
    public static void setOnAdapterChangeListener(ViewPager pager, final OnAdapterChangeListener listener) {
        // Removing the old wrapper first keeps at most one registered per pager; without it
        // repeated calls would stack listeners.
        ViewPager.OnAdapterChangeListener old = ADAPTER_LISTENERS.remove(pager);
        if (old != null) {
            pager.removeOnAdapterChangeListener(old);
        }
        if (listener != null) {
            ViewPager.OnAdapterChangeListener wrapper = new ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                    listener.onAdapterChanged(oldAdapter, newAdapter);
                }
            };
            ADAPTER_LISTENERS.put(pager, wrapper);
            pager.addOnAdapterChangeListener(wrapper);
        }
    }
}
