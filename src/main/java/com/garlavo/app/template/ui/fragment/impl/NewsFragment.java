/*
 * Shows a pull-to-refresh list of headlines loaded by GamesPresenter.loadGames. All results go
 * through entryCallback, whose flag stays false until the first result arrives, so loading and
 * error screens replace the list only before any data is shown. Taps on a row go to a
 * HeadLineListener found among the hosts in onAttach. log picks a headline by id: if the presenter
 * is still loading, pendingSelect defers the lookup until entryCallback receives a non-empty
 * result. Otherwise findHeadLineById searches the adapter's current items at once.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.ListenableItemHolder;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter.ClickableViewHolder;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter.OnItemClickListener;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter.DataViewHolder;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.widgets.RecyclerRefreshDelegate;
import com.garlavo.app.core.ui.widgets.RefreshListener;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.GamesPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.HeadLineViewHolder;
import com.garlavo.app.template.util.LoadingErrorMessages;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;

import java.util.List;

public class NewsFragment extends TigoBaseFragment
{
    /**
     * Implemented by a host of this fragment, which onAttach finds through FragmentUtils.findHost.
     */
    public interface HeadLineListener
    {
        void onHeadLineClicked(UIHeadLine headLine);
    }

    private HeadLineListener headLineListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Stays null when no host implements the interface. In that case row taps do nothing.
        headLineListener = FragmentUtils.findHost(NewsFragment.this, HeadLineListener.class);
    }

    @Override
    public void onStart() {
        super.onStart();

        TrackingEvents.trackPageView("START", "NEWS");
    }

    @Override
    public void onStop() {
        super.onStop();

        TrackingEvents.trackPageView("STOP", "NEWS");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After this, the Runnable posted by log finds presenter null and returns.
        presenter.release();
        presenter = null;

        headLineListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_news, container, false);
    }

    GamesPresenter presenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initRecycler(view);
        // setFlag(false) returns the listener itself. The first load is therefore marked as having
        // no data yet, so onStart2 and onError may blank the list.
        presenter.loadGames(entryCallback.setFlag(false));
    }

    private void initRecycler(View view)
    {
        recyclerManager = new RecyclerRefreshDelegate(view, reloadListener);
        recyclerManager.setAdapter(new EntryAdapter(getActivity()));
    }

    private class EntryAdapter extends ListRecyclerAdapter<UIEntry, RecyclerView.ViewHolder>
    {
        EntryAdapter(Context context)
        {
            super(context);
        }

        @Override
        public int getItemViewType(int position)
        {
            // The view type comes from each entry's getType. createViewHolderForType accepts only
            // type 7.
            return getItem(position).getType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder made by createViewHolderForType is a DataViewHolder, so this cast holds
            // for the types it accepts.
            bindItem((DataViewHolder<UIEntry>) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolderForType(parent, viewType);
        }

        public DataViewHolder<UIEntry> createViewHolderForType(ViewGroup parent, int viewType)
        {
            switch (viewType)
            {
                case 7: // head line entries
                    // Each headline row gets a HeadLineViewHolder registered with the fragment.
                    // Both it and itemClickListener are handed to the row holder as listeners.
                    ListenableItemHolder headLineHolder = new ListenableItemHolder<>(getInflater(), parent, R.layout.item_head_line);
                    HeadLineViewHolder newsViewHolder = new HeadLineViewHolder(headLineHolder.itemView, getActivity(), NewsFragment.this.getTicket());
                    NewsFragment.this.registerHolder(newsViewHolder);
                    headLineHolder.setListener(newsViewHolder);
                    headLineHolder.setListener(itemClickListener);
                    return headLineHolder;
                default:
                    // Any type other than 7 fails when its row is created.
                    throw new IllegalStateException("Unsupported view type: " + viewType);
            }
        }

        public void bindItem(DataViewHolder<UIEntry> viewHolder, int position)
        {
            viewHolder.setData(getItem(position));
        }
    }

    private final RefreshListener reloadListener = new RefreshListener() {
        @Override
        public void onRefreshRequested(boolean forced)
        {
            // Only forced refreshes reload. The callback keeps its flag, so a reload after data
            // has arrived does not hide the list.
            if(forced)
            {
                presenter.loadGames(entryCallback);
            }
        }
    };

    private final FlaggedListener<List<UIEntry>> entryCallback = new FlaggedListener<List<UIEntry>>()
    {
        @Override
        public void onStart2(TaskState taskState)
        {
            // A refresh counts as cancelable when the task state is not loading. Only in that
            // case, and before the first result, are the content and the message hidden.
            boolean cancelable = !taskState.isLoading();
            recyclerManager.startRefresh(cancelable);
            if (cancelable && !getFlag())
            {
                recyclerManager.setContentShown(false);
                if (recyclerManager.getLoadingLayout() != null)
                {
                    recyclerManager.getLoadingLayout().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(TaskState taskState)
        {
            recyclerManager.stopRefresh();
            // An error screen appears only before the first result. Later errors just stop the
            // spinner and keep the old items.
            if (!taskState.isLoading() && !getFlag())
            {
                recyclerManager.setContentShown(false);
                LoadingErrorMessages.showError(recyclerManager.getLoadingLayout(), taskState.getError());
            }
        }

        @Override
        public void onResult(List<UIEntry> result, TaskState taskState)
        {
            // The flag is set on any result, even an empty one, so later errors no longer blank
            // the screen.
            setFlag(true);
            recyclerManager.stopRefresh();
            if (result != null && result.size() != 0)
            {
                recyclerManager.setContentShown(true);
                if (recyclerManager.getAdapter() != null)
                {
                    ((EntryAdapter) recyclerManager.getAdapter()).setItems(result);
                }

                // A deferred selection is resolved only after non-empty data is set. An empty
                // result leaves pendingSelect true for the next load.
                if(pendingSelect) {
                    pendingSelect = false;
                    showSelectedHeadLine();
                }
            }
            else
            {
                recyclerManager.setContentShown(false);
                if (recyclerManager.getLoadingLayout() != null)
                {
                    recyclerManager.getLoadingLayout().setSecondaryMessage("$nlkey/nl.message.nocontent");
                    recyclerManager.getLoadingLayout().setMessageShown(true);
                }
            }
        }
    };

    OnItemClickListener itemClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(ClickableViewHolder viewHolder, View view)
        {
            if(headLineListener != null)
            {
                // The row's bound entry is cast to UIHeadLine and sent to the host.
                headLineListener.onHeadLineClicked((UIHeadLine) ((DataViewHolder) viewHolder).getData());
            }
        }
    };

    private RecyclerRefreshDelegate recyclerManager;

    private boolean pendingSelect;
    private String selectedId;

    /**
     * Posting delays the lookup until after the current work on this thread. If the presenter is
     * gone by then the request is dropped, and while it is loading the selection waits for
     * entryCallback.
     */
    public void log(String headLineId)
    {
        selectedId = headLineId;

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if(presenter == null) {
                    return;
                }
                if(presenter.isLoading()) {
                    pendingSelect = true;
                }
                else {
                    showSelectedHeadLine();
                }
            }
        });
    }

    public void showSelectedHeadLine()
    {
        // selectedId is the id from the latest log call. A later call replaces an earlier pending
        // one.
        UIHeadLine headLine = findHeadLineById(selectedId);
        if (headLine != null)
        {
            headLineListener.onHeadLineClicked(headLine);
        }
    }

    /**
     * Linear search over the adapter's items. It returns the first UIHeadLine whose id equals
     * targetId and skips other entry types. A missing adapter, no items, a null id or no match all
     * return null.
     */
    public UIHeadLine findHeadLineById(String targetId)
    {
        if(recyclerManager.getAdapter() == null || ((EntryAdapter) recyclerManager.getAdapter()).getItems() == null) {
            return null;
        }

        List<? extends UIEntry> items = ((EntryAdapter) recyclerManager.getAdapter()).getItems();
        if (targetId != null)
        {
            for (UIEntry uiEntry : items)
            {
                if (uiEntry instanceof UIHeadLine)
                {
                    UIHeadLine headLine = (UIHeadLine) uiEntry;
                    if (targetId.equals(headLine.getId()))
                    {
                        return headLine;
                    }
                }
            }
        }
        return null;
    }
}
