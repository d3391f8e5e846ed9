/*
 * Loads the list of leagues through the presenter, turns each league into an entry in a top
 * drawer, and shows standings for the chosen entry in a child fragment. leaguesListener drives the
 * flow: its start shows the loading layout, a result fills the drawer adapter and opens the first
 * league, and an error either retries the load or shows the message. The listener's flag records
 * whether a result has arrived. onCreateOptionsMenu reads the flag, so the drawer's filter button
 * appears only after a result, and onError reads it so that retries happen only before one. Taps
 * on drawer rows go through filterClickListener to showStandings.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.service.bean.V5League;
import com.garlavo.app.core.service.bean.V5SportsLeagues;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter;
import com.garlavo.app.core.ui.widget.LoadingLayout;
import com.garlavo.app.core.ui.widget.NLVerticalDrawerLayout;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.LeaguesPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.security.util.ConfigUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StandingsMasterFragment extends TigoBaseMasterFragment {

    /**
     * Dereferenced without a check by loadLeagues, the refresh listener and onError, so it has to
     * be non-null before onViewCreated runs.
     */
    LeaguesPresenter presenter;

    private NLVerticalDrawerLayout drawerLayout;
    private ListView filterList;

    /**
     * Attached to the drawer in bindViews and then used as the filter menu item's icon in
     * onCreateOptionsMenu.
     */
    private NLVerticalDrawerLayout.DrawerArrowDrawable drawerToggle;
    private FilterAdapter adapter;

    private StandingsFragment fragment;

    private LoadingLayout loadingLayout;

    //The count of reload V5SportsLeagues when failed
    private int retryCount = 2;

    private FlaggedListener<V5SportsLeagues> leaguesListener = new FlaggedListener<V5SportsLeagues>() {
        @Override
        public void onStart2(TaskState state) {
            showLoading();
        }

        @Override
        public void onResult(V5SportsLeagues result, TaskState state) {
            // The flag is set before the menu is invalidated, because the rebuilt menu inflates
            // the filter item only when the flag is true.
            setFlag(true);
            getActivity().supportInvalidateOptionsMenu();
            List<FilterItem> items = new ArrayList<>();
            if (result != null) {
                List<V5League> leagues = result.getLeaguesAndGroups();
                if (leagues != null) {
                    // Each league becomes one entry: its name, its id as text, and its tournament
                    // value parsed to a boolean, which showStandings later receives as
                    // isTournament.
                    for (V5League league : leagues) {
                        FilterItem filterItem = new FilterItem();
                        filterItem.setCategoryName(league.getName());
                        filterItem.setCategoryId(String.valueOf(league.getId()));
                        filterItem.setSelected(ConfigUtils.parseBoolean(league.getTournament()));
                        items.add(filterItem);
                    }
                }
            }
            //Show the first item of the list after the list refreshes.
            if (items != null && items.size() > 0) {
                // With at least one entry the loading layout is hidden and the first league opens
                // at once, so standings appear without the user opening the drawer.
                hideLoading();
                showStandings(items.get(0).getCategoryId(), items.get(0).getCategoryName(), items.get(0).isSelected());
                // The adapter is built on the first result and reused after that, with later
                // results only swapping its list; setAdapter is still called every time.
                if (adapter == null) {
                    adapter = new FilterAdapter(items);
                } else {
                    adapter.updateItems(items);
                }
                filterList.setAdapter(adapter);
            } else {
                // A null result, a null league list and an empty league list all end here.
                showMessage();
            }
        }

        @Override
        public void onError(TaskState state) {
            // Errors after a result has arrived show the message; retries only happen before the
            // first success.
            if (!getFlag()) {
                // retryCount starts at 2 and is only ever decremented, so at most two automatic
                // reloads happen before the first success: the first error reloads (2 to 1), the
                // second reloads (1 to 0), and the third shows the message.
                if (retryCount != 0) {
                    // Passing this reuses the same listener, whose flag is still false, so a
                    // further error comes back to this branch.
                    presenter.loadLeagues(this);
                    retryCount--;
                } else {
                    showMessage();
                }
            } else {
                showMessage();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter button is never added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_content_with_vertical_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before loading starts, because the listener's callbacks use
        // loadingLayout and filterList.
        bindViews(view);
        loadLeagues();
    }

    private void loadLeagues() {
        // The value setFlag(false) returns is what goes to the presenter, so this load starts in
        // the no-result-yet state that allows retries.
        presenter.loadLeagues(leaguesListener.setFlag(false));
    }

    private void bindViews(View view) {
        drawerLayout = (NLVerticalDrawerLayout) view.findViewById(R.id.vertical_drawer_layout);
        drawerToggle = new NLVerticalDrawerLayout.DrawerArrowDrawable(drawerLayout, R.drawable.app_header_arrow).attach();
        filterList = (ListView) view.findViewById(R.id.filter_list_selector);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.empty);
        // Made visible up front so the loading area shows before any callback arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh reuses the listener without clearing its flag, so after an
                // earlier success a failed refresh shows the message instead of retrying.
                presenter.loadLeagues(leaguesListener);
            }
        });
    }


    /**
     * Show the StandingsFragment of the given category.
     * @param id The category id of the StandingsFragment to show.
     */
    public void showStandings(String id, String title, boolean isTournament) {
        // Each call creates a new StandingsFragment and replaces whatever is in fragment_content.
        // commitAllowingStateLoss lets the replace run even from a callback that arrives after the
        // activity has saved its state, though that change is then not kept in the saved state.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        fragment = StandingsFragment.newInstance(id, title, isTournament);
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isReady() {
        // Ready when FragmentUtils reports the child container ready; otherwise the base class
        // decides.
        return FragmentUtils.isFragmentReady(getChildFragmentManager(), R.id.fragment_content)
                || super.isReady();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before the first result the menu gets no filter item, so the drawer cannot be opened
        // from the action bar.
        if (leaguesListener.getFlag()) {
            inflater.inflate(R.menu.vertical_drawer_filter_menu, menu);
            menu.findItem(R.id.vertical_drawer_filter).setIcon(drawerToggle);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
            case R.id.vertical_drawer_filter:
                // Only the filter item is handled, and it opens the drawer from the top; other ids
                // return false so that other handlers can take them.
                drawerLayout.openDrawer(Gravity.TOP);
                b = true;
                break;
            default:
                b = false;
        }
        return b;
    }

    /**
     * One drawer entry. selected carries the league's parsed tournament value, which is passed on
     * as isTournament.
     */
    public class FilterItem implements Serializable{
        private String categoryName;
        private String categoryId;
        private boolean selected;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Stored as the row view's tag. Its getters read the FilterItem that getView last assigned,
     * and filterClickListener uses them to pick the league.
     */
    public class FilterViewHolder extends InflatingRecyclerAdapter.ClickableViewHolder {

        private FilterItem item;
        private TextView titleView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.highlights_filter_text);
        }

        public String getCategoryId() {
            return item.getCategoryId();
        }

        public boolean isSelected() {
            return item.isSelected();
        }

        public String getCategoryName() {
            return item.getCategoryName();
        }
    }

    public class FilterAdapter extends BaseAdapter {

        private List<FilterItem> items;

        public FilterAdapter(List<FilterItem> items) {
            this.items = items;
        }

        public void updateItems(List<FilterItem> items) {
            // Only the list reference is swapped, so later changes to the caller's list are seen
            // here; notifyDataSetChanged then redraws the rows.
            this.items = null;
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end gives null, which getView treats as nothing to bind.
            return items == null || position >= items.size() ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            FilterViewHolder holder;
            // A row is inflated only when no recycled view is given. The holder is kept in the
            // tag, so a recycled row reuses it.
            if (convertView == null) {
                view = getActivity().getLayoutInflater().
                        inflate(R.layout.item_highlights_filter, parent, false);
                holder = new FilterViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (FilterViewHolder) view.getTag();
            }
            // All rows share one click listener, which finds its league through the row's tag.
            view.setOnClickListener(filterClickListener);
            FilterItem filterItem = (FilterItem) getItem(position);

            // On a null item a recycled holder keeps its previous text and item.
            if (filterItem != null) {
                holder.titleView.setText(filterItem.getCategoryName());
                holder.item = filterItem;
            }
            return view;
        }
    }

    public View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tag that is not a FilterViewHolder opens nothing, but the drawer closes either
            // way.
            Object tag = v.getTag();
            if (tag instanceof FilterViewHolder) {
                showStandings(((FilterViewHolder) tag).getCategoryId(), ((FilterViewHolder) tag).getCategoryName(), ((FilterViewHolder) tag).isSelected());
            }
            drawerLayout.closeDrawer(Gravity.TOP);
        }
    };

    public void showLoading() {
        // With the message hidden the layout shows the loading state; showMessage uses the same
        // layout with the message shown.
        loadingLayout.setMessageShown(false);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void showMessage() {
        loadingLayout.setMessageShown(true);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        ViewUtils.setVisibility(loadingLayout, View.GONE);
    }
}
