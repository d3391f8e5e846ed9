/*
 * Shows one category's programs and sub categories, or a search's programs, in a list run by
 * RecyclerRefreshDelegate and loaded through contentLoader. onViewCreated builds the list and
 * starts the first load, and a swipe refresh reloads; both go through entryCallback, which
 * replaces the items. Binding the paging row calls loadNextPage, whose pagingCallback drops that
 * row and appends the next page. pagingPending keeps at most one page request running at a time.
 * contentLoader is used without a null check from onViewCreated until onDetach releases it, so it
 * must be set before the view is created.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.bean.UICategory;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.injection.ProgramService;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.loader.ListLoader;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.widgets.RecyclerRefreshDelegate;
import com.garlavo.app.core.ui.widgets.RefreshListener;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.CategoryViewHolder;
import com.garlavo.app.template.ui.holder.ProgramViewHolder;
import com.garlavo.app.template.util.LoadingErrorMessages;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.services.request.SearchRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the programs and sub categories of one category, or the programs a search finds, a page
 * at a time: the paging entry at the end of a page loads the next one when it comes into view.
 * A program click goes to the host's ProgramListener; a sub category opens in the master page.
 */
public class HighlightsFragment extends TigoBaseFragment {

    /**
     * Each factory sets only one of these keys, so the other reads back as null in onCreate.
     */
    public static final String ARG_CATEGORY_ID = "com.garlavo.app.template.ui.fragment.impl.HighlightsFragment.arguments.CATEGORY_ID";

    public static final String ARG_SEARCH_QUERY = "com.garlavo.app.template.ui.fragment.impl.HighlightsFragment.arguments.SEARCH_QUERY";

    private static final String TRACKING_PAGE_ID = "HIGHLIGHTS";

    /**
     * Package-private and never assigned in this class; it is released and cleared in onDetach.
     */
    ListLoader contentLoader;

    private HighlightsMasterFragment.ProgramListener programListener;

    private RecyclerRefreshDelegate listController;

    private String categoryId;

    private String searchQuery;

    /**
     * True while a page request runs; cleared by pagingCallback and by a swipe refresh.
     */
    private boolean pagingPending;

    /**
     * A category's list; a null id lists all programs (a search by type without words).
     */
    public static HighlightsFragment newInstance(String categoryId) {
        // A null id is stored as null, so load falls through to the search branch with a null
        // query.
        HighlightsFragment fragment = new HighlightsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The programs whose names or descriptions hold the query's words.
     */
    public static HighlightsFragment newSearchInstance(String query) {
        HighlightsFragment fragment = new HighlightsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // May yield null; the click handler checks before using it.
        programListener = FragmentUtils.findHost(this, HighlightsMasterFragment.ProgramListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString(ARG_CATEGORY_ID);
            searchQuery = args.getString(ARG_SEARCH_QUERY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingEvents.trackPageView("START", TRACKING_PAGE_ID);
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackingEvents.trackPageView("STOP", TRACKING_PAGE_ID);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the fragment cannot load again until contentLoader is set anew.
        contentLoader.release();
        contentLoader = null;
        programListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_highlights, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is set here, before the first load, so every callback can reach it through
        // getAdapter.
        listController = new RecyclerRefreshDelegate(view, refreshListener);
        listController.setAdapter(new HighlightsAdapter(getActivity()));
        // The flag false means no result yet, so the first load's progress and errors take over
        // the whole screen. Refresh reuses the same listener, whose flag stays true after the
        // first result.
        load(ProgramService.LoadMode.FIRST_LOADING, entryCallback.setFlag(false));
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    private void load(ProgramService.LoadMode mode, FlaggedListener<List<UIEntry>> callback) {
        // Example: newSearchInstance("goal") leaves categoryId null and searches programs for
        // "goal"; newInstance("news") loads that category by name.
        if (categoryId != null) {
            contentLoader.loadByName(callback, categoryId, mode);
        } else {
            contentLoader.loadById(callback, SearchRequest.SEARCH_PROGRAMS, mode, searchQuery);
        }
    }

    private void loadNextPage() {
        // Binding the paging row again while a page is loading does not send a second request.
        if (!pagingPending) {
            pagingPending = true;
            load(ProgramService.LoadMode.PULL_UP_PAGING, pagingCallback);
        }
    }

    private final RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefreshRequested(boolean fromSwipe) {
            // Only swipe refreshes reload. Clearing pagingPending lets the paging row of the new
            // list ask for a page.
            if (fromSwipe) {
                pagingPending = false;
                load(ProgramService.LoadMode.PULL_DOWN_REFRESH, entryCallback);
            }
        }
    };

    /**
     * First page and refresh: the list is replaced. Before the first result, an error or an empty
     * answer (DATA_NOT_FOUND) shows the loading layout's message instead of the list.
     */
    private final FlaggedListener<List<UIEntry>> entryCallback = new FlaggedListener<List<UIEntry>>() {
        @Override
        public void onStart2(TaskState state) {
            // Before any result (flag false) and when the state is not loading, the list is hidden
            // and the loading layout's old message is cleared.
            boolean progress = !state.isLoading();
            listController.startRefresh(progress);
            if (progress && !getFlag()) {
                listController.setContentShown(false);
                if (listController.getLoadingLayout() != null) {
                    listController.getLoadingLayout().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(TaskState state) {
            listController.stopRefresh();
            // After a result, most errors keep the old list on screen; DATA_NOT_FOUND always
            // replaces it with its message. Before a result, any error does, unless the state is
            // still loading.
            if (!state.isLoading() && (!getFlag() || TaskState.ErrorType.DATA_NOT_FOUND.equals(state.getError()))) {
                listController.setContentShown(false);
                LoadingErrorMessages.showError(listController.getLoadingLayout(), state.getError());
            }
        }

        @Override
        public void onResult(List<UIEntry> result, TaskState state) {
            // From here on, errors and later loads no longer hide the list, except DATA_NOT_FOUND.
            setFlag(true);
            listController.stopRefresh();
            listController.setContentShown(true);
            getAdapter().setItems(result);
        }
    };

    /**
     * Next page: the paging entry at the end is replaced by the page's entries (which end with a
     * new paging entry while more pages remain). A failed page drops the paging entry.
     */
    private final FlaggedListener<List<UIEntry>> pagingCallback = new FlaggedListener<List<UIEntry>>() {
        @Override
        public void onStart2(TaskState state) {
        }

        @Override
        public void onError(TaskState state) {
            // Cleared before appendPage. A failed page leaves no paging row, so paging stops until
            // a swipe refresh.
            pagingPending = false;
            appendPage(null);
        }

        @Override
        public void onResult(List<UIEntry> result, TaskState state) {
            // Cleared before setItems so a paging row bound from the new items can start the
            // following page.
            pagingPending = false;
            appendPage(result);
        }
    };

    private void appendPage(List<UIEntry> page) {
        HighlightsAdapter adapter = getAdapter();
        // Example: the items [P1, P2, PAGING] and the page [P3, PAGING] become [P1, P2, P3,
        // PAGING]; a null page gives [P1, P2].
        List<UIEntry> items = new ArrayList<>();
        // With no items yet, the page alone becomes the list.
        if (adapter.getItems() != null) {
            for (UIEntry entry : adapter.getItems()) {
                if (entry.getType() != UIEntry.TYPE_PAGING_LOADING) {
                    items.add(entry);
                }
            }
        }
        if (page != null) {
            items.addAll(page);
        }
        adapter.setItems(items);
    }

    private HighlightsAdapter getAdapter() {
        // Holds because onViewCreated sets a HighlightsAdapter.
        return (HighlightsAdapter) listController.getAdapter();
    }

    private final InflatingRecyclerAdapter.OnItemClickListener itemClickListener = new InflatingRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(InflatingRecyclerAdapter.ClickableViewHolder holder, View v) {
            // Only program and sub category rows get this listener, so the cast holds.
            Object data = ((EntryHolder) holder).getData();
            if (data instanceof UIProgram) {
                UIProgram program = (UIProgram) data;
                // Null after onDetach or when no host implements the listener; the click is then
                // ignored.
                if (programListener != null) {
                    programListener.onProgramSelected(program);
                }
            } else if (data instanceof UICategory) {
                Object parent = getParentFragment();
                // A sub category opens only when this fragment is nested in a
                // HighlightsMasterFragment; otherwise the click does nothing.
                if (parent instanceof HighlightsMasterFragment) {
                    ((HighlightsMasterFragment) parent).showSubCategory(((UICategory) data).getId());
                }
            }
        }
    };

    /**
     * A row that hands its entry to a binder when bound.
     */
    private static class EntryHolder extends ListRecyclerAdapter.DataViewHolder<UIEntry> {

        /**
         * Stays null for paging rows, so setData only stores the entry.
         */
        private ValueConsumer binder;

        EntryHolder(LayoutInflater inflater, ViewGroup parent, int layoutRes) {
            super(inflater, parent, layoutRes);
        }

        /**
         * The binder is a raw ValueConsumer, hence the unchecked warning.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void setData(UIEntry data) {
            super.setData(data);
            if (binder != null) {
                binder.accept(data);
            }
        }
    }

    private class HighlightsAdapter extends ListRecyclerAdapter<UIEntry, EntryHolder> {

        HighlightsAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the entry's type code, so onCreateViewHolder must handle every type
            // a loaded list can hold.
            return getItem(position).getType();
        }

        @Override
        public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            EntryHolder holder;
            switch (viewType) {
                case UIEntry.TYPE_PROGRAM:
                    holder = new EntryHolder(getInflater(), parent, R.layout.item_highlights);
                    // The program binder goes through injectMembers, whose result is kept as the
                    // binder.
                    holder.binder = injectMembers(new ProgramViewHolder(holder.itemView));
                    holder.setListener(itemClickListener);
                    break;
                case UIEntry.TYPE_SUB_CATEGORY:
                    holder = new EntryHolder(getInflater(), parent, R.layout.item_highlights_category);
                    holder.binder = new CategoryViewHolder(holder.itemView, getActivity());
                    holder.setListener(itemClickListener);
                    break;
                case UIEntry.TYPE_PAGING_LOADING:
                    // No binder and no click listener: the paging row only shows progress and
                    // triggers loading when bound.
                    holder = new EntryHolder(getInflater(), parent, R.layout.item_highlights_paging);
                    break;
                default:
                    // Any other entry type stops the list with this exception.
                    throw new IllegalStateException("Unsupported view type: " + viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(EntryHolder holder, int position) {
            holder.setData(getItem(position));
            // The paging entry is the last row: showing it asks for the next page.
            if (holder.getItemViewType() == UIEntry.TYPE_PAGING_LOADING) {
                // The items change only when the page arrives, so the same row may be bound again
                // before then; pagingPending turns those extra calls into no-ops.
                loadNextPage();
            }
        }
    }
}
