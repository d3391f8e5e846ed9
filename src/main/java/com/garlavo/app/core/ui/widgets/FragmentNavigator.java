/*
 * Drives page navigation inside the R.id.fragment_page container through a FragmentManager back
 * stack with two levels. replaceFragment clears the stack and pushes one PRIMARY root entry, while
 * addFragment hides the shown fragment and stacks a SECONDARY entry on top. A back stack listener
 * registered in the constructor re-reads the top fragment after every change and reports it
 * through Callback, so unregisterListener must be called when the manager outlives this object.
 * saveState records each fragment's id, class name and hidden flag, and restoreState re-hides the
 * matching fragments after recreation.
 */
package com.garlavo.app.core.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garlavo.app.core.R;
import com.garlavo.app.core.bean.FragmentStats;
import com.garlavo.engine.application.config.Config;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.FragmentUtils;

import java.util.List;

public class FragmentNavigator {

    /**
     * Told after every back stack change, once currentFragment has been re-read from the
     * container.
     */
    public interface Callback {
        void onChanged();
    }

    /**
     * Used only to instantiate fragments by class name.
     */
    private final Context context;
    private final FragmentManager fragmentManager;
    private final Callback callback;
    /**
     * Set only by addFragment, and popping does not reset it.
     */
    private Fragment previousFragment;
    /**
     * Set eagerly by replaceFragment and addFragment before their transactions run, then
     * overwritten from the container on each back stack change.
     */
    private Fragment currentFragment;

    public FragmentNavigator(Context context, FragmentManager fragmentManager, Callback callback) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
        // backStackListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
    }

    /**
     * Reads the topmost fragment in the container, which after a pop is the one that was shown
     * before.
     */
    protected void syncCurrentFragment() {
        currentFragment = fragmentManager.findFragmentById(R.id.fragment_page);
        if (callback != null)
            callback.onChanged();
    }

    /**
     * Pops only above the root. With entries [PRIMARY, SECONDARY] the level is 1 and one entry is
     * popped; with just [PRIMARY] the level is 0 and false is returned.
     */
    public boolean popIfNotRoot() {
        if (getNavigationLevel() == 1)
            return fragmentManager.popBackStackImmediate();
        return false;
    }

    /**
     * Returns true without popping while FragmentUtils reports the container fragment ready.
     * Otherwise it pops one entry at level 1, or returns false at level 0 so the caller can handle
     * back itself.
     */
    public boolean handleBackPress() {
        boolean handled = true;
        if (!FragmentUtils.isFragmentReady(fragmentManager, R.id.fragment_page)) {
            int level = getNavigationLevel();
            switch (level) {
                case 1:
                    fragmentManager.popBackStackImmediate();
                    break;
                case 2:
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    /**
     * When the manager has no fragments, createStats gives null, and null is stored under the key.
     */
    public void saveState(Bundle outState) {
        if (outState != null)
            outState.putSerializable("com.garlavo.app.template.ui.activity.TigoBaseActivity.intent.extra.FRAGMENTS_STATS", createStats());
    }

    /**
     * The bundle is the saved state written by saveState. currentFragment is re-read first because
     * a new navigator starts with it null.
     */
    public void restoreState(Bundle outState) {
        if (outState != null) {
            currentFragment = fragmentManager.findFragmentById(R.id.fragment_page);
            FragmentStats stats = (FragmentStats) outState.getSerializable("com.garlavo.app.template.ui.activity.TigoBaseActivity.intent.extra.FRAGMENTS_STATS");
            if (stats != null && stats.getStats() != null) {
                FragmentTransaction tx = fragmentManager.beginTransaction();
                List<Fragment> list = fragmentManager.getFragments();
                // Each stat marked hidden is matched to the first fragment with the same container
                // id and simple class name, which is hidden if it is not already. Stats not marked
                // hidden change nothing, and null stats come from null fragments at save time.
                for (FragmentStats.Stat stat : stats.getStats()) {
                    if (stat != null && stat.isHidden) {
                        for (Fragment fragment : list) {
                            if (fragment != null) {
                                String fragmentName = fragment.getClass().getSimpleName();
                                if (stat.id == fragment.getId() && stat.name.equals(fragmentName)) {
                                    if (!fragment.isHidden())
                                        tx.hide(fragment);
                                    break;
                                }
                            }
                        }
                    }
                }
                tx.commit();
            }
        }
    }

    public void unregisterListener() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
    }

    public void replaceFragment(Fragment f, CharSequence breadCrumbTitle) {
        replaceFragment(f, 0, breadCrumbTitle);
    }

    public void addFragment(Fragment f, CharSequence breadCrumbTitle) {
        addFragment(f, 0, breadCrumbTitle);
    }

    public boolean popIfCurrent(Fragment fragment) {
        if (fragment == fragmentManager.findFragmentById(R.id.fragment_page))
            return fragmentManager.popBackStackImmediate();
        return false;
    }

    /**
     * Walks from the top entry down and returns the first non-null title. For [PRIMARY titled
     * Home, SECONDARY untitled] the result is Home; an empty stack gives null.
     */
    public CharSequence getBreadCrumbTitle() {
        CharSequence result = null;
        for (int index = fragmentManager.getBackStackEntryCount() - 1; index >= 0; index--) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(index);
            if (entry != null) {
                result = entry.getBreadCrumbTitle();
                if (result != null)
                    break;
            }
        }
        return result;
    }

    @Nullable
    public Fragment createFragment(@NonNull ConfigNode node) {
        return createFragment(node, null);
    }

    /**
     * Returns null when the node is null or its type has no page entry. The node is put into the
     * arguments under the MENU key, and a bundle is created when none is given; a bundle that is
     * passed in is modified in place.
     */
    @Nullable
    public Fragment createFragment(@NonNull ConfigNode node, @Nullable Bundle extras) {
        Fragment fragment = null;
        if (node != null) {
            Config.PageEntry pageEntry = ConfigManager.ConfigAccess.getEntry(node.getType());
            if (pageEntry != null) {
                if (extras == null)
                    extras = new Bundle();
                extras.putSerializable("com.garlavo.core.intent.extra.MENU", node);
                fragment = createFragment(pageEntry, extras);
            }
        }
        return fragment;
    }

    /**
     * The entry's name is used as the fragment class name.
     */
    @Nullable
    public Fragment createFragment(@Nullable Config.PageEntry pageEntry, @Nullable Bundle extras) {
        Fragment fragment = null;
        if (pageEntry != null) {
            if (extras == null)
                extras = new Bundle();
            // Stores the page entry's id under the PAGE key.
            extras.putString("com.garlavo.core.intent.extra.PAGE", pageEntry.getId());
            fragment = instantiate(pageEntry.getName(), extras);
        }
        return fragment;
    }

    /**
     * Any failure, such as a missing class or constructor, is printed and turned into a null
     * result.
     */
    @Nullable
    public Fragment instantiate(@NonNull String className, @Nullable Bundle extras) {
        Fragment fragment = null;
        try {
            fragment = Fragment.instantiate(context, className, extras);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return fragment;
    }

    /**
     * Gives 0 at the root (zero or one entry) and 1 once anything is stacked above it, so two or
     * more entries all count as 1.
     */
    public int getNavigationLevel() {
        return fragmentManager.getBackStackEntryCount() <= 1 ? 0 : 1;
    }

    public Fragment getPreviousFragment() {
        return previousFragment;
    }

    /**
     * Falls back to the container when no fragment has been recorded yet.
     */
    public Fragment getCurrentFragment() {
        return currentFragment != null ? currentFragment : fragmentManager.findFragmentById(R.id.fragment_page);
    }

    /**
     * A null fragment means returning to the root: the SECONDARY entries pushed by addFragment are
     * popped at once and the PRIMARY entry stays. The title resource wins over the text, but the
     * public overloads always pass 0, so calls through them use only the text.
     */
    private void replaceFragment(Fragment f, int breadCrumbTitleRes, CharSequence breadCrumbTitle) {
        if (f != null) {
            currentFragment = f;
            // Popping with a null name and INCLUSIVE clears every entry. popBackStack is
            // asynchronous, so this pop and the replace below run in that order, leaving exactly
            // one PRIMARY entry and level 0.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ftx = fragmentManager.beginTransaction();
            ftx.replace(R.id.fragment_page, f);
            ftx.addToBackStack("com.garlavo.app.core.ui.composite.FragmentNavigationComposite.back_stack.PRIMARY");
            if (breadCrumbTitleRes != 0)
                ftx.setBreadCrumbTitle(breadCrumbTitleRes);
            else if (breadCrumbTitle != null)
                ftx.setBreadCrumbTitle(breadCrumbTitle);
            ftx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ftx.commit();
        } else
            fragmentManager.popBackStackImmediate("com.garlavo.app.core.ui.composite.FragmentNavigationComposite.back_stack.SECONDARY", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Hides the shown fragment instead of removing it, so it keeps its state and reappears when
     * this SECONDARY entry is popped; the hidden fragment is remembered as previousFragment.
     */
    private void addFragment(Fragment f, int breadCrumbTitleRes, CharSequence breadCrumbTitle) {
        FragmentTransaction ftx = fragmentManager.beginTransaction();
        Fragment cf = currentFragment != null ? currentFragment : fragmentManager.findFragmentById(R.id.fragment_page);
        if (cf != null) {
            previousFragment = cf;
            ftx.hide(cf);
        }
        currentFragment = f;
        ftx.add(R.id.fragment_page, f);
        ftx.addToBackStack("com.garlavo.app.core.ui.composite.FragmentNavigationComposite.back_stack.SECONDARY");
        if (breadCrumbTitleRes != 0)
            ftx.setBreadCrumbTitle(breadCrumbTitleRes);
        else if (breadCrumbTitle != null)
            ftx.setBreadCrumbTitle(breadCrumbTitle);
        ftx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets this run after the activity state has been saved, at the
        // cost of the change being lost if the activity is recreated.
        ftx.commitAllowingStateLoss();
    }

    @Nullable
    private FragmentStats createStats() {
        FragmentStats stats = null;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            // Slots follow the list order. A null fragment leaves a null slot, which restoreState
            // skips.
            FragmentStats.Stat[] list = new FragmentStats.Stat[fragments.size()];
            for (int index = 0, count = fragments.size(); index < count; index++) {
                Fragment f = fragments.get(index);
                if (f != null)
                    list[index] = new FragmentStats.Stat(f.getId(), f.getClass().getSimpleName(), f.isHidden());
            }
            stats = new FragmentStats(list);
        }
        return stats;
    }

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            syncCurrentFragment();
        }
    };
}
