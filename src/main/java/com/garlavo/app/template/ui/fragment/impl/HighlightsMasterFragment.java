/*
 * Runs a category browser inside a top drawer layout. onCreate reads the root category id from the
 * menu config in the arguments, onViewCreated starts loading that category's entries through
 * contentLoader, and categoriesCallback fills FilterAdapter with the sub categories behind a fixed
 * "All" row. A tapped row, log or showCategory replaces the content in R.id.fragment_content after
 * clearing the child back stack, while showSubCategory and the search view push content onto it
 * under the BACKABLE name. selectedCategoryId is the state these paths share, and it is saved and
 * restored with the instance state.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.app.core.bean.UICategory;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.injection.ProgramService;
import com.garlavo.app.core.loader.ListLoader;
import com.garlavo.app.core.ui.widget.NLVerticalDrawerLayout;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Highlights page: a top drawer lists "All" and the sub categories of the menu item's category
 * (its "categoryId" param); the chosen one shows in a HighlightsFragment below. A search from the
 * action bar, or a sub category opened from the list, goes on the child back stack so back returns
 * to the category.
 */
public class HighlightsMasterFragment extends TigoBaseMasterFragment {

    /**
     * Implemented by the host (MainActivity's content callbacks) for program clicks.
     */
    public interface ProgramListener {
        void onProgramSelected(UIProgram program);

        void onTeamsRequested();
    }

    /**
     * Every entry pushContent adds to the child back stack gets this name, so popping it
     * inclusively in showCategory removes those pushed contents.
     */
    private static final String BACKABLE = "com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment.back_stack.BACKABLE";

    /**
     * Bundle key under which selectedCategoryId survives recreation.
     */
    private static final String STATE_CATEGORY = "com.garlavo.app.template.ui.fragment.impl.HighlightsMasterFragment.state.CATEGORY";

    /**
     * Source of the root category's entries; onDetach releases it and sets it to null, so it
     * cannot be used after the fragment detaches.
     */
    ListLoader contentLoader;

    /**
     * Set in onViewCreated; the options menu and the row click listener both use the drawer and
     * its toggle.
     */
    private NLVerticalDrawerLayout drawerLayout;

    private NLVerticalDrawerLayout.DrawerToggle drawerToggle;

    private ListView filterList;

    private FilterAdapter filterAdapter;

    /**
     * Read from the "categoryId" child of the menu config; when it is null or empty nothing is
     * loaded and the drawer shows only "All".
     */
    private String rootCategoryId;

    /**
     * The shown category, where null means "All"; showCategory and the restore in onCreate are its
     * only writers.
     */
    private String selectedCategoryId;

    /**
     * The root category's sub categories become the drawer's entries after "All"; a failed load
     * leaves only "All".
     */
    private final ResultCallback<List<UIEntry>> categoriesCallback = new ResultCallback<List<UIEntry>>() {
        @Override
        public void onStart2(TaskState state) {
        }

        @Override
        public void onResult(List<UIEntry> result, TaskState state) {
            // Non-category entries are skipped: a result of category A, a program, and category B
            // gives the rows All, A, B.
            List<FilterItem> items = new ArrayList<>();
            if (result != null) {
                for (UIEntry entry : result) {
                    if (entry instanceof UICategory) {
                        UICategory category = (UICategory) entry;
                        items.add(new FilterItem(category.getId(), category.getName()));
                    }
                }
            }
            // Replaces the earlier categories instead of appending, so a repeated load does not
            // duplicate rows.
            filterAdapter.setCategories(items);
        }

        @Override
        public void onError(TaskState state) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and neither the drawer toggle nor the
        // search appears.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // The instanceof test covers missing arguments, a missing menu extra and a value of
        // another type alike, each leaving rootCategoryId null.
        if (args != null && args.getSerializable("com.garlavo.core.intent.extra.MENU") instanceof ConfigNode) {
            rootCategoryId = ((ConfigNode) args.getSerializable("com.garlavo.core.intent.extra.MENU")).getChildByName("categoryId");
        }
        if (savedInstanceState != null) {
            // Kept so the next save stores the same selection; the content itself comes back
            // through the child fragment manager.
            selectedCategoryId = savedInstanceState.getString(STATE_CATEGORY);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        contentLoader.release();
        contentLoader = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the drawer, the filter list and the R.id.fragment_content container
        // that the child transactions target.
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_content_with_vertical_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawerLayout = (NLVerticalDrawerLayout) view.findViewById(R.id.vertical_drawer_layout);
        // Kept in a field because onCreateOptionsMenu uses the toggle as the icon of the filter
        // menu item.
        drawerToggle = new NLVerticalDrawerLayout.DrawerToggle(drawerLayout, R.drawable.app_header_arrow).attach();
        filterList = (ListView) view.findViewById(R.id.filter_list_selector);
        // The "All" row is created with the adapter and stays at index 0 whatever the load
        // returns.
        filterAdapter = new FilterAdapter(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.all"));
        filterList.setAdapter(filterAdapter);

        if (!TextUtils.isEmpty(rootCategoryId)) {
            // Runs on every view creation, so after a rotation the drawer list is loaded again;
            // the result reaches the adapter through categoriesCallback.
            contentLoader.loadByName(categoriesCallback, rootCategoryId, ProgramService.LoadMode.FIRST_LOADING);
        }
        // On recreation the child fragment manager restores the content and its back stack by
        // itself, and showCategory would pop and replace them. Only a fresh view builds the
        // content, normally for a null selection, which means "All".
        if (savedInstanceState == null) {
            showCategory(selectedCategoryId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CATEGORY, selectedCategoryId);
    }

    /**
     * Opens a category from a deep link (the intent's category id).
     */
    public void log(String categoryId) {
        showCategory(categoryId);
    }

    /**
     * Shows a category's list, or every program for a null id, dropping any search or sub category
     * on the child back stack.
     */
    public void showCategory(String categoryId) {
        // Set before the transaction, so a state save right after it keeps this selection.
        selectedCategoryId = categoryId;
        FragmentManager fm = getChildFragmentManager();
        // Runs synchronously, so the replace below applies to the base content and not to a pushed
        // search or sub category, and back no longer returns to an old search.
        fm.popBackStackImmediate(BACKABLE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        // The replace is not added to the back stack, so back does not undo a switch between
        // categories.
        ft.replace(R.id.fragment_content, HighlightsFragment.newInstance(categoryId));
        // Allowing state loss lets a call after onSaveInstanceState, such as a late deep link, go
        // through without an exception; the change may then be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Unlike showCategory, this leaves the previous content on the back stack and does not change
     * selectedCategoryId, so a restore still names the parent category.
     */
    public void showSubCategory(String categoryId) {
        pushContent(HighlightsFragment.newInstance(categoryId));
    }

    public void showSearch(String query) {
        pushContent(HighlightsFragment.newSearchInstance(query));
    }

    /**
     * The BACKABLE name lets back return to the previous content and lets showCategory clear all
     * pushed entries at once.
     */
    private void pushContent(HighlightsFragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment);
        ft.addToBackStack(BACKABLE);
        ft.commitAllowingStateLoss();
    }

    public HighlightsFragment getContentFragment() {
        // Returns null before the first transaction has run; the cast holds because the shown
        // transactions put only HighlightsFragment in this container.
        return (HighlightsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Override
    public boolean isReady() {
        return FragmentUtils.isFragmentReady(getChildFragmentManager(), R.id.fragment_content) || super.isReady();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.vertical_drawer_filter_menu, menu);
        // Needs drawerToggle, so the view must be created before the menu.
        menu.findItem(R.id.vertical_drawer_filter).setIcon(drawerToggle);
        inflater.inflate(R.menu.highlights_search_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.highlights_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The action view may be absent; the search item then shows but no query is handled.
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Blank queries are consumed without searching: "  " trims to empty and
                    // returns, while " goal " searches for "goal".
                    if (TextUtils.isEmpty(query == null ? null : query.trim())) {
                        return true;
                    }
                    // The search box closes before the results appear below.
                    MenuItemCompat.collapseActionView(searchItem);
                    showSearch(query.trim());
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView itself, so searches run only
                    // on submit.
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.vertical_drawer_filter) {
            drawerLayout.openDrawer(Gravity.TOP);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the FilterItem that getView tagged on the row; a row without one only closes
            // the drawer.
            Object tag = view.getTag(R.id.highlights_filter_text);
            if (tag instanceof FilterItem) {
                // The "All" row passes a null id, which shows every program.
                showCategory(((FilterItem) tag).id);
            }
            drawerLayout.closeDrawer(Gravity.TOP);
        }
    };

    private static class FilterItem {
        final String id;
        final String name;

        FilterItem(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * "All" (null id: every program) first, then the categories.
     */
    private class FilterAdapter extends BaseAdapter {
        /**
         * Index 0 is always the "All" row.
         */
        private final List<FilterItem> items = new ArrayList<>();

        FilterAdapter(String allLabel) {
            items.add(new FilterItem(null, allLabel));
        }

        void setCategories(List<FilterItem> categories) {
            // Keeps the "All" row from the constructor in front of the new categories.
            FilterItem all = items.get(0);
            items.clear();
            items.add(all);
            items.addAll(categories);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FilterItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the tag and listener below are set on every bind and a reused
            // row carries its current item.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_highlights_filter, parent, false);
            }
            FilterItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.highlights_filter_text)).setText(item.name);
            // Keyed by the text view id, the same key filterClickListener reads.
            convertView.setTag(R.id.highlights_filter_text, item);
            convertView.setOnClickListener(filterClickListener);
            return convertView;
        }
    }
}
