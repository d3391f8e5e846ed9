/*
 * Hosts one ScheduleFragment as a child under a top drawer that lists leagues to filter by. The
 * drawer's list starts with a localized "All" row and appends the leagues once the presenter
 * returns them. Tapping a row replaces the child with a new ScheduleFragment for that league id
 * and closes the drawer. Drawer state, shown or hidden changes and scroll requests are passed on
 * to the current child.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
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

import com.garlavo.app.core.service.bean.V5League;
import com.garlavo.app.core.service.bean.V5SportsLeagues;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter;
import com.garlavo.app.core.ui.widget.NLVerticalDrawerLayout;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.LeaguesPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleMasterFragment extends TigoBaseFragment {

    /**
     * Loads the sports leagues once per view creation, with the result going to leaguesCallback.
     */
    LeaguesPresenter leagueLoader;

    private NLVerticalDrawerLayout drawerLayout;

    private NLVerticalDrawerLayout.DrawerToggle drawerToggle;

    private ListView filterList;

    private FilterAdapter filterAdapter;

    /**
     * The child currently shown; each showLeague replaces it, so calls only reach the newest
     * child.
     */
    private ScheduleFragment scheduleFragment;

    private String allLabel;

    /**
     * Loading and errors change nothing, so if the load fails the filter keeps only the All row.
     */
    private ResultCallback<V5SportsLeagues> leaguesCallback = new ResultCallback<V5SportsLeagues>() {
        @Override
        public void onStart2(TaskState state) {

        }

        @Override
        public void onResult(V5SportsLeagues v5SportsLeagues, TaskState state) {
            List<LeagueItem> leagues = new ArrayList<LeagueItem>();
            // A null response or a null league list still ends with an empty list being appended
            // and the adapter notified.
            if (v5SportsLeagues != null) {
                List<V5League> v5Leagues = v5SportsLeagues.getLeaguesAndGroups();
                if (v5Leagues != null) {
                    for (V5League v5League : v5Leagues) {
                        LeagueItem leagueItem = new LeagueItem();
                        leagueItem.setName(v5League.getName());
                        // Numeric league ids are kept as strings, the form ScheduleFragment takes
                        // as its argument.
                        leagueItem.setId(String.valueOf(v5League.getId()));
                        leagues.add(leagueItem);
                    }
                }
            }
            // Leagues are appended after the All row; each further call would add the same leagues
            // again.
            filterAdapter.addItems(leagues);
        }

        @Override
        public void onError(TaskState state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_content_with_vertical_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allLabel = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.all");
        initViews(view);
        initFilterList();
        loadLeagues();
        // The first schedule uses the id "All", the same value the All filter row passes back when
        // tapped.
        showLeague("All");
    }

    private void initFilterList() {
        List<LeagueItem> items = new ArrayList<LeagueItem>();
        LeagueItem leagueItem = new LeagueItem();
        leagueItem.setName(allLabel);
        // Only the label is localized; the id stays the fixed string "All" so showLeague gets the
        // same value however the label reads.
        leagueItem.setId("All");
        items.add(leagueItem);
        filterAdapter = new FilterAdapter(items);
        filterList.setAdapter(filterAdapter);
    }

    private void loadLeagues() {
        leagueLoader.loadLeagues(leaguesCallback);
    }

    private void initViews(View view) {
        drawerLayout = (NLVerticalDrawerLayout) view.findViewById(R.id.vertical_drawer_layout);
        // The toggle is later used as the filter menu icon, so it has to exist before
        // onCreateOptionsMenu.
        drawerToggle = new NLVerticalDrawerLayout.DrawerToggle(drawerLayout, R.drawable.app_header_arrow).attach();
        filterList = (ListView) view.findViewById(R.id.filter_list_selector);
    }

    public void showLeague(String leagueId) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A new child is built each time, so the previous league's list, scroll position and
        // pending scroll are dropped.
        scheduleFragment = ScheduleFragment.newInstance(leagueId);
        ft.replace(R.id.fragment_content,scheduleFragment);
        // Allowing state loss lets a filter tap after state was saved replace the child without
        // throwing, at the cost that the change may not be restored.
        ft.commitAllowingStateLoss();
    }

    public void scrollToGame(final String gameId) {
        // The call is queued on the current thread's looper and the child is read only when it
        // runs. If there is no child then, the request is dropped.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (scheduleFragment != null) {
                    scheduleFragment.scrollToGame(gameId);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // Ready when the child container holds a ready fragment, or when the base class reports
        // ready.
        return FragmentUtils.isFragmentReady(getChildFragmentManager(), R.id.fragment_content) || super.isReady();
    }

    /**
     * The child records the drawer state so it can act when told the drawer closed.
     */
    public void setFilterVisible(boolean filterVisible) {
        if (scheduleFragment != null) {
            scheduleFragment.setDrawerOpen(filterVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this fragment is shown again, the child is told the drawer closed; the child
        // ignores this unless it last recorded the drawer as open.
        if (!hidden && scheduleFragment != null)
            scheduleFragment.onDrawerClosed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.vertical_drawer_filter_menu, menu);
        MenuItem filter = menu.findItem(R.id.vertical_drawer_filter);
        // The drawer toggle drawable becomes the filter item's icon.
        filter.setIcon(drawerToggle);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toggle;
        switch (item.getItemId()) {
            case R.id.vertical_drawer_filter:
                // Only the filter item opens the top drawer and reports the event handled; other
                // items return false without going to the base class.
                drawerLayout.openDrawer(Gravity.TOP);
                toggle = true;
                break;
            default:
                toggle = false;
                break;
        }
        return toggle;
    }

    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getView stores a FilterViewHolder as the row tag, and its filterValue holds the
            // league id bound last.
            Object tag = view.getTag();
            if (tag instanceof FilterViewHolder) {
                FilterViewHolder h = (FilterViewHolder) tag;
                showLeague(h.filterValue);
            }
            // The drawer closes on any tap, even when the tag is not a holder and no league is
            // shown.
            drawerLayout.closeDrawer(Gravity.TOP);
        }
    };


    public class LeagueItem implements Serializable {
        private String name;
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    public class FilterViewHolder extends InflatingRecyclerAdapter.ClickableViewHolder {
        private TextView filterText;
        /**
         * League id for the row, set in getView and read by filterClickListener.
         */
        private String filterValue;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterText = (TextView) itemView.findViewById(R.id.highlights_filter_text);
        }
    }


    public class FilterAdapter extends BaseAdapter {
        private List<LeagueItem> items;

        public FilterAdapter(List<LeagueItem> items) {
            this.items = items;
        }

        /**
         * Appends into the list given to the constructor, so that caller's list is changed too; a
         * null list is replaced by the given one.
         */
        public void addItems(List<LeagueItem> items) {
            if (this.items != null) {
                for (LeagueItem i : items) {
                    this.items.add(i);
                }
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end give null instead of throwing.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable across changes to the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder holder;
            // Recycled rows reuse the holder stored as the tag instead of inflating again.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_highlights_filter, parent, false);
                holder = new FilterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FilterViewHolder) convertView.getTag();
            }
            // The listener is set on every bind, whether the row is new or recycled.
            convertView.setOnClickListener(filterClickListener);
            LeagueItem item = (LeagueItem) getItem(position);
            // With no item at this position the row keeps the text and id it was last bound to.
            if (item != null) {
                holder.filterText.setText(item.getName());
                holder.filterValue = item.getId();
            }
            return convertView;
        }
    }

}
