/*
 * Drives a drill-down menu made of child MenuFragment instances in R.id.fragment_menu, and tracks
 * the selected leaf ConfigNode. Picking a node with children puts that node's submenu on the child
 * back stack, and picking a leaf makes it the selection and reports it to the host's
 * MenuSelectionListener. Every back-stack entry after the first carries the BACKABLE name and the
 * node's title as its breadcrumb. updateBackwardIndicator reads that entry on each back-stack
 * change to show or hide the back label. The selection survives recreation through the instance
 * state and is looked up again through MenuManager on restore and on every menu change while the
 * view exists.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garlavo.app.template.R;
import com.garlavo.app.template.application.launch.MenuManager;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.ui.util.FragmentUtils;

import java.util.List;

public class MenuMasterFragment extends TigoBaseMasterFragment implements MenuFragment.MenuItemListener {

    private TextView backwardIndicator;
    /**
     * Last selected leaf, null until one is chosen; setMenuSelection compares new items to it by
     * reference before overwriting it.
     */
    private ConfigNode menuSelection;
    /**
     * Set only between onAttach and onDetach, so every use checks it for null.
     */
    private MenuSelectionListener selectionListener;

    public MenuMasterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        selectionListener = FragmentUtils.findHost(this, MenuSelectionListener.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved node is not used directly; the field takes whatever
        // MenuManager.findMenuItem returns for it, under the same key that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            menuSelection = MenuManager.getInstance().findMenuItem(
                    (ConfigNode) savedInstanceState.getSerializable("com.garlavo.app.core.ui.fragment.impl.MenuFragment.intent.extra.MENU_SELECTION"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_master, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so menu changes reach
        // setMenuSelection only while the indicator and child views exist.
        MenuManager.getInstance().registerListener(menuManagerListener);
        setupBackwardIndicator(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the child back stack is restored with the fragment, so the indicator is
        // rebuilt from it and true is passed on to selectItem.
        if (savedInstanceState != null) {
            updateBackwardIndicator(true);
        }
    }

    private void setupBackwardIndicator(View view){
        backwardIndicator = (TextView) view.findViewById(R.id.indicator_backward);
        backwardIndicator.setOnClickListener(backClickListener);
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the indicator, so this id check always matches for
            // clicks that reach it.
            if (v.getId() == R.id.indicator_backward) {
                isReady();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MenuManager.getInstance().unregisterListener(menuManagerListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.garlavo.app.core.ui.fragment.impl.MenuFragment.intent.extra.MENU_SELECTION", menuSelection);
    }

    @Override
    public void notifyBackStackChanged() {
        super.notifyBackStackChanged();
        // Back-stack changes are not a state restore, so selectItem receives false here.
        updateBackwardIndicator(false);
    }

    @Override
    public void onMenuItemSelected(ConfigNode item, boolean isLongClick) {
        // A null item is ignored; a non-null child list, even an empty one, opens a submenu, and
        // only a null child list counts as a leaf selected by click.
        if (item != null) {
            if (item.getChildren() != null) {
                replaceMenuFragment(item);
            } else {
                setMenuSelection(item, true);
            }
        }
    }

    /**
     * Rebuilds the menu path for a node. For a leaf C under B under root A, C becomes the
     * selection and pushMenu(B) replaces A, then B; for a branch the node itself is the deepest
     * menu shown.
     */
    public void restoreMenu(ConfigNode menuItem) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the immediate variant
        // empties the stack before the rebuild transactions are queued.
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (menuItem != null) {
            if (menuItem.getChildren() == null) {
                setMenuSelection(menuItem, true);
            }
            pushMenu(menuItem.getChildren() == null ? menuItem.getParent() : menuItem);
        }
    }

    /**
     * Recurses up to the root before replacing, so the fragments are pushed root first; the
     * recursion depth equals the node's depth.
     */
    private void pushMenu(ConfigNode parent) {
        if (parent != null) {
            pushMenu(parent.getParent());
            replaceMenuFragment(parent);
        }
    }

    private void replaceMenuFragment(ConfigNode menuItem) {
        FragmentManager fmg = getChildFragmentManager();
        FragmentTransaction ft = fmg.beginTransaction();
        MenuManager menuManager = MenuManager.getInstance();
        ft.setBreadCrumbTitle(menuManager.getMenuTitle(menuItem));
        // The first entry is unnamed and has no animations, so the root menu gives the back label
        // nothing to find; each later entry is BACKABLE, with the forward animation on enter and
        // the backward one on pop.
        if (fmg.getBackStackEntryCount() == 0) {
            ft.addToBackStack(null);
        } else {
            ft.setCustomAnimations(R.anim.fragment_menu_forward, 0, R.anim.fragment_menu_backward, 0);
            ft.addToBackStack("com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment.back_stack.BACKABLE");
        }
        ft.replace(R.id.fragment_menu, MenuFragment.newInstance(menuItem));
        ft.commit();
    }

    /**
     * The listener's boolean is true when the item differs by reference from the previous
     * selection, so it must be computed before the assignment at the end. Every MenuFragment child
     * then marks the item with false.
     */
    public void setMenuSelection(ConfigNode item, boolean byClick) {
        if (byClick && selectionListener != null) {
            selectionListener.onSelectionChanged(item, item != menuSelection);
        }
        // The support library can return null here, hence the check.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof MenuFragment) {
                    ((MenuFragment) fragment).selectItem(item, false);
                }
            }
        }
        menuSelection = item;
    }

    private void updateBackwardIndicator(boolean hasStackState) {
        FragmentManager fmg = getChildFragmentManager();
        FragmentManager.BackStackEntry entry = FragmentUtils.findBackStackEntry(fmg,
                "com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment.back_stack.BACKABLE");
        if (entry != null) {
            // The animation runs only when the label goes from hidden to visible, so repeated
            // back-stack changes do not restart it.
            if (backwardIndicator.getVisibility() != View.VISIBLE) {
                backwardIndicator.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_menu_forward));
            }
            backwardIndicator.setVisibility(View.VISIBLE);
            backwardIndicator.setText(entry.getBreadCrumbTitle());
        } else {
            // With no BACKABLE entry, the label is hidden and its text and any running animation
            // are cleared.
            backwardIndicator.clearAnimation();
            backwardIndicator.setVisibility(View.GONE);
            backwardIndicator.setText(null);
        }
        // This assumes any fragment in R.id.fragment_menu is a MenuFragment; an empty container is
        // skipped.
        MenuFragment fragment = (MenuFragment) fmg.findFragmentById(R.id.fragment_menu);
        if (fragment != null) {
            fragment.selectItem(menuSelection, hasStackState);
        }
    }

    private final MenuManager.OnDynamicMenuChangedListener menuManagerListener =
            new MenuManager.OnDynamicMenuChangedListener() {
                @Override
                public void onMenuChanged(MenuManager sender, ConfigNode node) {
                    // On any menu change the stored selection is looked up again and reapplied
                    // with byClick false, so the host listener is not told.
                    setMenuSelection(MenuManager.getInstance().findMenuItem(menuSelection), false);
                }
            };

    /**
     * Implemented by the host found in onAttach; the boolean it receives is the "different from
     * previous selection" flag computed in setMenuSelection.
     */
    public interface MenuSelectionListener {

        void onSelectionChanged(ConfigNode item, boolean selectedByClick);

    }

}
