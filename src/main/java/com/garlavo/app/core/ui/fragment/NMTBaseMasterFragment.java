package com.garlavo.app.core.ui.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.garlavo.engine.ui.util.FragmentUtils;

/**
 * Fragment that hosts child pages and tells its host whenever the child back stack changes.
 */
public class NMTBaseMasterFragment extends NMTBaseFragment {

    private final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {

                /**
                 * The support library reports a new entry before its transaction has run, so the
                 * host hears of it once the transaction is done.
                 */
                @Override
                public void onBackStackChanged() {
                    handler.post(notifyRunnable);
                }
            };

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                notifyBackStackChanged();
            }
        }
    };

    private BackStackListener listener;

    /**
     * Child back stack changes are forwarded only while attached; onDestroy removes the listener
     * again, while the child fragment manager still exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = FragmentUtils.findHost(this, BackStackListener.class);
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        handler.removeCallbacks(notifyRunnable);
    }

    // Pops a child page only when a backable entry is on the back stack
    @Override
    public boolean isReady() {
        // The tag must match the one AccountMasterFragment uses for backable pages; with only the
        // first page, nothing is popped and false is returned.
        FragmentManager fm = getChildFragmentManager();
        return FragmentUtils.findBackStackEntry(fm,
                "com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment.back_stack.BACKABLE") != null
                && fm.popBackStackImmediate();
    }

    public void notifyBackStackChanged() {
        if (listener != null) {
            listener.onBackStackChanged(this);
        }
    }

    /**
     * Implemented by a host to hear about child back stack changes of this fragment.
     */
    public interface BackStackListener {

        void onBackStackChanged(NMTBaseMasterFragment direction);
    }
}
