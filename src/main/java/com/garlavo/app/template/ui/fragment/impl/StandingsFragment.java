/*
 * Shows a standings list for one category. newInstance stores the category id, name and tour flag
 * as arguments; onViewCreated reads them and falls back to null and false when there are none. It
 * then builds a refreshable list and starts the first load through standingsCallback with its flag
 * reset. Pull-to-refresh reloads through the same callback without resetting the flag. Because the
 * flag marks that a result has arrived, the loading placeholder and error screen apply only until
 * the first result; later failures keep the rows already shown. The adapter maps entry type 13 to
 * standings rows and 14 to header rows, alternating row backgrounds.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.ListenableItemHolder;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.widgets.RecyclerRefreshDelegate;
import com.garlavo.app.core.ui.widgets.RefreshListener;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.EntryListPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.StandingHeaderHolder;
import com.garlavo.app.template.ui.holder.StandingHolder;
import com.garlavo.app.template.util.LoadingErrorMessages;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.ViewUtils;

import java.util.List;

public class StandingsFragment extends TigoBaseFragment {
    EntryListPresenter presenter;
    /**
     * These three fields are filled from arguments in onViewCreated and reused by refreshListener
     * and the tracking calls.
     */
    private boolean standingsTour;
    private String categoryId;
    private String categoryName;

    private RecyclerRefreshDelegate contentController;

    public static StandingsFragment newInstance(String categoryId, String categoryName, boolean tour) {
        StandingsFragment fragment = new StandingsFragment();
        Bundle args = new Bundle();
        args.putString("ArgumentCategoryId", categoryId);
        args.putString("ArgumentCategoryName", categoryName);
        args.putBoolean("ArgumentStandingsTour", tour);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's inflater is used, not the inflater passed in.
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_standings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        categoryId = getArguments() == null ? null : getArguments().getString("ArgumentCategoryId");
        categoryName = getArguments() == null ? null : getArguments().getString("ArgumentCategoryName");
        // Without arguments the flag falls back to false.
        standingsTour = getArguments() == null ? false : getArguments().getBoolean("ArgumentStandingsTour");

        setupList(view);
        // setFlag(false) marks that no result has arrived, so onStart2 and onError may show the
        // placeholder or error screen.
        presenter.loadEntries(standingsCallback.setFlag(false), categoryId, standingsTour);
    }

    @Override
    public void onStart() {
        super.onStart();
        // categoryName is null when the fragment was created without arguments.
        TrackingEvents.trackLeaguePage(categoryName, "START");
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackingEvents.trackLeaguePage(categoryName, "STOP");
    }

    private void setupList(View view) {
        contentController = new RecyclerRefreshDelegate(view, refreshListener);
        contentController.setAdapter(new StandingsAdapter(getActivity()));
    }

    private final RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefreshRequested(boolean cacheOnly) {
            // The flag is not reset here, so a refresh that fails after content has loaded leaves
            // the rows in place.
            presenter.loadEntries(standingsCallback, categoryId, standingsTour);
        }
    };

    private final FlaggedListener<List<UIEntry>> standingsCallback = new FlaggedListener<List<UIEntry>>() {
        @Override
        public void onStart2(TaskState state) {
            // cacheOnly is the inverse of state.isLoading() and is passed to startRefresh.
            boolean cacheOnly = !state.isLoading();
            contentController.startRefresh(cacheOnly);
            // Only before the first result are the content and loading message hidden.
            if (cacheOnly && !getFlag()) {
                contentController.setContentShown(false);
                if (contentController.getLoadingLayout() != null) {
                    contentController.getLoadingLayout().setMessageShown(false);
                }
            }
        }

        @Override
        public void onResult(List<UIEntry> result, TaskState state) {
            // From the first result on, onStart2 and onError no longer hide content.
            setFlag(true);
            contentController.stopRefresh();
            // A null or empty result hides the list and shows the no-content message instead.
            if (result == null || result.size() == 0) {
                contentController.setContentShown(false);
                if (contentController.getLoadingLayout() != null) {
                    contentController.getLoadingLayout().setSecondaryMessage("$nlkey/nl.message.nocontent");
                    contentController.getLoadingLayout().setMessageShown(true);
                }
            } else {
                contentController.setContentShown(true);
                if (contentController.getAdapter() != null) {
                    ((StandingsAdapter) contentController.getAdapter()).setItems(result);
                }
            }
        }

        @Override
        public void onError(TaskState state) {
            contentController.stopRefresh();
            // The error screen appears only when the state is not loading and no result has
            // arrived. For example, a failed first load shows the error, while a failed refresh
            // after success only stops the refresh indicator.
            if (!state.isLoading() && !getFlag()) {
                contentController.setContentShown(false);
                LoadingErrorMessages.showError(contentController.getLoadingLayout(), state.getError());
            }
        }
    };

    private class StandingsAdapter extends ListRecyclerAdapter {
        StandingsAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The entry's type is used directly as the view type; createHolder accepts only 13 and
            // 14 and throws for anything else.
            UIEntry entry = (UIEntry) getItem(position);
            return entry.getType();
        }

        public ListRecyclerAdapter.DataViewHolder<UIEntry> createHolder(ViewGroup parent, int viewType) {
            ListenableItemHolder holder;
            switch (viewType) {
                case 13:
                    holder = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_standings);
                    // The type-specific holder wraps the generic holder's view, is registered with
                    // the adapter and set as its listener.
                    StandingHolder itemHolder = new StandingHolder(holder.itemView, getActivity(), getTicket());
                    registerHolder(itemHolder);
                    holder.setListener(itemHolder);
                    return holder;
                case 14:
                    holder = new ListenableItemHolder<>(getInflater(), parent, R.layout.item_standings_header);
                    StandingHeaderHolder headerHolder = new StandingHeaderHolder(holder.itemView, getActivity(), getTicket());
                    registerHolder(headerHolder);
                    holder.setListener(headerHolder);
                    return holder;
                default:
                    throw new IllegalStateException("Unsupported view type: " + viewType);
            }
        }

        public void bindHolder(DataViewHolder<UIEntry> holder, int position) {
            // Even positions get a transparent background and odd ones the
            // item_settings_background_state drawable, so position 0 is transparent and position 1
            // is drawn.
            if (position % 2 == 0) {
                ViewUtils.setBackgroundRes(holder.itemView, android.R.color.transparent);
            } else {
                ViewUtils.setBackgroundRes(holder.itemView, R.drawable.item_settings_background_state);
            }
            holder.setData((UIEntry) getItem(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only returns ListenableItemHolder instances.
            bindHolder((ListRecyclerAdapter.DataViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
