/*
 * Static helpers for searching fragment structures. findBackStackEntry checks the top of a back
 * stack. isFragmentReady asks a fragment found by id through FragmentHost. findHost looks for an
 * object of a type: first up the parent fragment chain, then up the activity chain.
 */
package com.garlavo.engine.ui.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garlavo.engine.ui.activity.ServiceLocator;
import com.garlavo.engine.ui.fragment.FragmentHost;

public class FragmentUtils {

    /**
     * Looks only at the top entry: with 3 entries it reads index 2. An empty stack gives null, and
     * so does a top entry whose name is not the tag. A null tag accepts whatever is on top.
     */
    public static FragmentManager.BackStackEntry findBackStackEntry(final FragmentManager fm, final String tag) {
        FragmentManager.BackStackEntry backs = null;
        final int entires = fm.getBackStackEntryCount();
        if (entires > 0) {
            backs = fm.getBackStackEntryAt(entires - 1);
            if (tag != null && !tag.equals(backs.getName())) {
                backs = null;
            }
        }
        return backs;
    }

    /**
     * False when no fragment has the id or the fragment is not a FragmentHost, since instanceof is
     * false for null.
     */
    public static boolean isFragmentReady(final FragmentManager fm, final int id) {
        final Fragment fragment = fm.findFragmentById(id);
        return fragment instanceof FragmentHost && ((FragmentHost) fragment).isReady();
    }

    /**
     * The nearest parent fragment whose findComponent matches wins. The fragment itself is not
     * checked. Then the activity and each of its parents are asked through ServiceLocator. A null
     * fragment or no match returns null.
     */
    public static <T> T findHost(final Fragment fragment, final Class<T> hostType) {
        if (fragment != null) {

            Fragment parent = fragment.getParentFragment();
            T host;
            while (parent != null) {
                if (parent instanceof FragmentHost) {
                    host = ((FragmentHost) parent).findComponent(hostType);
                    if (host != null) {
                        return host;
                    }
                }
                parent = parent.getParentFragment();
            }

            Activity activity = fragment.getActivity();
            while (activity != null) {
                if (activity instanceof ServiceLocator) {
                    host = ((ServiceLocator) activity).getService(hostType);
                    if (host != null) {
                        return host;
                    }
                }
                activity = activity.getParent();
            }
        }

        return null;
    }
}
