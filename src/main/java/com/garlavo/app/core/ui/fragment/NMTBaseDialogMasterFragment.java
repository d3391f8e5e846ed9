/*
 * Dialog fragment that watches its child back stack, tells a BackStackListener host of each
 * change, and lets back pop child pages. The back stack listener is registered on attach and
 * removed on detach, so changes are forwarded synchronously and only while attached.
 */
package com.garlavo.app.core.ui.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.garlavo.engine.ui.util.FragmentUtils;

public class NMTBaseDialogMasterFragment extends NMTBaseDialogFragment {

    private final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    notifyBackStackChanged();
                }
            };

    private BackStackListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = FragmentUtils.findHost(this, BackStackListener.class);
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    // Pops a child page only when a backable entry is on the back stack
    @Override
    public boolean isReady() {
        FragmentManager fm = getChildFragmentManager();
        // Short-circuits: with no entry tagged BACKABLE, nothing is popped and false is returned.
        // Otherwise the top entry is popped, so a stack of [untagged, BACKABLE] pops the BACKABLE
        // page and returns true.
        return FragmentUtils.findBackStackEntry(fm,
                "com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment.back_stack.BACKABLE") != null && fm
                .popBackStackImmediate();
    }

    /**
     * Does nothing once detached, since onDetach nulls the listener.
     */
    public void notifyBackStackChanged() {
        if (listener != null) {
            listener.onBackStackChanged(this);
        }
    }

    public interface BackStackListener {

        void onBackStackChanged(NMTBaseDialogMasterFragment direction);
    }
}
