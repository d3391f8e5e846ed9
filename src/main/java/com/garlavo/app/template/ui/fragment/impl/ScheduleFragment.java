/*
 * Shows one week of a league's game schedule in a refreshable list, with arrows that step to the
 * previous or next range. The presenter reports every load to scheduleCallback, which switches
 * between progress, error, empty and content states and fills ScheduleAdapter with date headers
 * and game rows. The callback's flag is false until a result arrives, and while it is false a new
 * load may hide the list; onViewCreated and later resumes reset it to false. A game can be
 * targeted with scrollToGame, which scrolls at once or waits for the running load's result. Game
 * clicks go to a host GameSelectedListener.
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
import android.widget.TextView;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.CriteriaSchedule;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.ListenableItemHolder;
import com.garlavo.app.core.ui.widgets.EntryTitleBinder;
import com.garlavo.app.core.ui.widgets.RecyclerRefreshDelegate;
import com.garlavo.app.core.ui.widgets.RefreshListener;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.SchedulePresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.ScheduleGameHolder;
import com.garlavo.app.template.util.LoadingErrorMessages;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.engine.ui.util.ViewUtils;

import java.util.List;

public class ScheduleFragment extends TigoBaseFragment {

    /**
     * Bundle key for the league id, read back in onCreate into the criteria.
     */
    public static final String ARG_LEAGUE_ID = "com.garlavo.app.template.ui.fragment.impl.ScheduleFragment.arguments.LEAGUE_ID";

    /**
     * Runs every schedule load and reports to scheduleCallback. onDetach releases it and sets it
     * to null, so code that can run after detach must check for null, as scrollToGame does.
     */
    SchedulePresenter scheduleLoader;

    private static final String TRACKING_PAGE_ID = "SCHEDULE";

    private RecyclerRefreshDelegate listController;

    private TextView dateRangeView;

    private View emptyView;

    private GameSelectedListener gameListener;

    private CriteriaSchedule criteria;

    /**
     * True from an arrow click until that load's result or error. While it is set, onStart2 shows
     * the list's empty view and starts a refresh without progress, and the finishing callback
     * hides that view again.
     */
    private boolean dateChanging;

    /**
     * Filled from each result and null before the first one, so an arrow click before any result
     * sets a null date on the criteria.
     */
    private String previousDate;

    private String nextDate;

    /**
     * Mirrors the parent's filter drawer through setDrawerOpen and is only acted on by
     * onDrawerClosed.
     */
    private boolean drawerOpen;

    /**
     * Last game clicked in the list, which onDrawerClosed may deliver again.
     */
    private UIGame selectedGame;

    /**
     * Set when scrollToGame arrives during a load, so onResult does the scroll; gameId is the
     * target kept for that later call.
     */
    private boolean pendingScroll;
    private String gameId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host may not implement the interface, so gameListener can be null and each use is
        // guarded.
        gameListener = FragmentUtils.findHost(this, GameSelectedListener.class);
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
        scheduleLoader.release();
        scheduleLoader = null;
        gameListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The criteria start as a weekly range with no date; the date is only set by the arrow
        // buttons.
        criteria = new CriteriaSchedule();
        criteria.setType(CriteriaSchedule.ScheduleRangeType.WEEKLY);
        Bundle args = getArguments();
        if (args != null) {
            String leagueId = args.getString(ARG_LEAGUE_ID);
            criteria.setLeagueId(leagueId);
        }
    }

    public static ScheduleFragment newInstance(String leagueId){
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putString(ScheduleFragment.ARG_LEAGUE_ID, leagueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because onViewCreated has already started the load. Later
        // resumes reload with the flag reset, so a failure can again replace the list with the
        // error layout.
        if (!firstResume) {
            scheduleLoader.loadSchedule(criteria, scheduleCallback.setFlag(false));
        }
        firstResume = false;
    }

    public void onDrawerClosed() {
        if (drawerOpen) {
            // This branch runs only while drawerOpen is true, so this always sets it to false.
            setDrawerOpen(!drawerOpen);
            // The last selected game is delivered to the host again only when device linking is
            // active.
            if (APIManager.getDefault().isDeviceLinking() && gameListener != null
                    && selectedGame != null) {
                gameListener.onGameClicked(selectedGame);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The initial load resets the flag so the list can be hidden behind the loading or error
        // state until the first result.
        scheduleLoader.loadSchedule(criteria, scheduleCallback.setFlag(false));
    }

    private void initViews(View view) {
        ViewUtils.setText(view.findViewById(R.id.empty_game), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.nogamesscheduled"));
        listController = new RecyclerRefreshDelegate(view, refreshListener);
        listController.setAdapter(new ScheduleAdapter(getActivity()));

        view.findViewById(R.id.schedule_arrow_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag set here lets onStart2 keep the current list on screen while the
                // neighbouring range loads.
                dateChanging = true;
                criteria.setDate(previousDate);
                scheduleLoader.loadSchedule(criteria, scheduleCallback);
            }
        });

        view.findViewById(R.id.schedule_arrow_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateChanging = true;
                criteria.setDate(nextDate);
                scheduleLoader.loadSchedule(criteria, scheduleCallback);
            }
        });

        dateRangeView = (TextView) view.findViewById(R.id.date_range);
        emptyView = view.findViewById(R.id.empty_game);
    }

    private void setEmptyVisible(boolean visible) {
        ViewUtils.setVisible(emptyView, visible);
    }

    private boolean firstResume = true;

    private final RefreshListener refreshListener = new RefreshListener() {
        @Override
        public void onRefreshRequested(boolean fromSwipe) {
            // Only a swipe triggers a reload, and the flag is not reset, so after a result the old
            // list stays visible during the refresh.
            if (fromSwipe) {
                scheduleLoader.loadSchedule(criteria, scheduleCallback);
            }
        }
    };

    /**
     * The flag records whether a result has arrived since the last reset. onResult sets it, and
     * onStart2 and onError only hide the content while it is false.
     */
    private final FlaggedListener<UISchedule> scheduleCallback = new FlaggedListener<UISchedule>() {

        @Override
        public void onStart2(TaskState state) {
            boolean progress;
            if (!state.isLoading()) {
                progress = true;
            } else {
                progress = false;
            }
            // During a date change the empty view is shown and the refresh starts without
            // progress, whatever the state reports.
            if (dateChanging) {
                listController.getEmptyView().setVisibility(View.VISIBLE);
                listController.startRefresh(false);
            } else {
                listController.startRefresh(progress);
            }
            // Example: on the first load after onViewCreated the flag is false, so the content is
            // hidden. After a result the flag is true, so a swipe or arrow load leaves the
            // existing list visible.
            if (progress && !getFlag()) {
                listController.setContentShown(false);
                if (listController.getLoadingLayout() != null)
                    listController.getLoadingLayout().setMessageShown(false);
            }
        }

        @Override
        public void onError(TaskState state) {
            listController.stopRefresh();
            if (dateChanging) {
                dateChanging = false;
                listController.getEmptyView().setVisibility(View.GONE);
            }
            // Failures replace the content only if no result has been shown since the last flag
            // reset; otherwise the previous list stays.
            if (!state.isLoading() && !getFlag()) {
                listController.setContentShown(false);
                // No data is treated as an empty schedule: the no-games message is shown instead
                // of an error message.
                if (state.getError().equals(TaskState.ErrorType.DATA_NOT_FOUND)) {
                    setEmptyVisible(true);
                    listController.getLoadingLayout().setMessageShown(false);
                } else {
                    LoadingErrorMessages.showError(listController.getLoadingLayout(), state.getError());
                }
            }
        }

        @Override
        public void onResult(UISchedule schedule, TaskState state) {
            // From now on, loads started without a flag reset keep the list visible on start and
            // on error.
            setFlag(true);

            listController.stopRefresh();
            if (dateChanging) {
                dateChanging = false;
                listController.getEmptyView().setVisibility(View.GONE);
            }
            // A null or empty game list only shows the no-games message. The content is still
            // shown, and the entries still go to the adapter.
            if (schedule.getGames() == null || (schedule.getGames() != null && schedule.getGames().size() == 0)) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }
            listController.setContentShown(true);

            // The entries mix date headers and games, which the adapter tells apart by view type.
            if (listController.getAdapter() != null) {
                ((ScheduleAdapter) listController.getAdapter()).setItems(schedule.getEntries());
            }
            dateRangeView.setText(schedule.getDateRange());
            previousDate = schedule.getPreviousDate();
            nextDate = schedule.getNextDate();
            // A pending target is tried first. If it isn't in the new entries, for example because
            // it belongs to another week, the schedule's own scroll position is used. Position 0
            // is never scrolled to because the list already starts there.
            if (pendingScroll) {
                if (!scrollToPendingGame()) {
                    if (schedule.getScrollToPos() > 0)
                        listController.getRecyclerView().scrollToPosition(schedule.getScrollToPos());
                }
            } else {
                if (schedule.getScrollToPos() > 0)
                    listController.getRecyclerView().scrollToPosition(schedule.getScrollToPos());
            }
            // Cleared in every case, so a game not found in this result is not searched for again
            // in later loads.
            pendingScroll = false;
        }
    };

    private class ScheduleAdapter extends ListRecyclerAdapter<UIEntry, RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ListRecyclerAdapter.DataViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        ScheduleAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The entry type decides the holder built in createHolder.
            UIEntry entry = (UIEntry) getItem(position);
            return entry.getType();
        }

        public ListRecyclerAdapter.DataViewHolder<UIEntry> createHolder(ViewGroup parent, int viewType) {
            ListRecyclerAdapter.DataViewHolder<UIEntry> holder;
            // Type 2 builds a game row and type 5 a date header; any other type throws, so each
            // entry must carry one of these two types.
            switch (viewType) {
                case 2:
                    ListenableItemHolder listenableHolder = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_schedule);
                    // The game row gets a ScheduleGameHolder binder, built with the fragment's
                    // ticket, and then the click listener.
                    listenableHolder.setListener(new ScheduleGameHolder(listenableHolder.itemView, ScheduleFragment.this.getTicket()));
                    listenableHolder.setListener(gameClickListener);
                    holder = listenableHolder;
                    break;
                case 5:
                    listenableHolder = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_schedule_date);
                    // Date headers get a title binder that writes the entry into the schedule_date
                    // view.
                    listenableHolder.setListener(new EntryTitleBinder(listenableHolder.itemView, R.id.schedule_date));
                    holder = listenableHolder;
                    break;
                default:
                    throw new IllegalStateException("Unsupported view type: " + viewType);
            }
            return holder;
        }

        public void bindHolder(final ListRecyclerAdapter.DataViewHolder<UIEntry> holder, int position) {
            holder.setData(getItem(position));
        }
    }

    /**
     * Called by the parent to report whether its filter drawer is open.
     */
    public void setDrawerOpen(boolean open) {
        drawerOpen = open;
    }

    public interface GameSelectedListener {
        void onGameClicked(UIGame game);
    }

    public void setSelectedGame(UIGame selectedGame) {
        this.selectedGame = selectedGame;
    }

    InflatingRecyclerAdapter.OnItemClickListener gameClickListener = new InflatingRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(InflatingRecyclerAdapter.ClickableViewHolder holder, View v) {
            if (gameListener != null) {
                // The cast holds because only type 2 game rows are given this listener.
                UIGame game = (UIGame) ((ListenableItemHolder) holder).getData();
                setSelectedGame(game);
                TrackingEvents.trackGameClick(game, TRACKING_PAGE_ID);
                gameListener.onGameClicked(game);
            }
        }
    };

    public void scrollToGame(String gameId) {
        this.gameId = gameId;
        // If the presenter is null (after detach) or idle, the scroll is tried at once against the
        // current items. Otherwise it waits for onResult.
        if (scheduleLoader != null && scheduleLoader.isLoading()) {
            pendingScroll = true;
        } else {
            scrollToPendingGame();
        }
    }

    private boolean scrollToPendingGame() {
        // Returns false without scrolling when there is no adapter, no items, no target id or no
        // game with that id; onResult relies on this to fall back.
        if (listController.getAdapter() != null && ((ScheduleAdapter) listController.getAdapter()).getItems() != null) {
            List<? extends UIEntry> list = ((ScheduleAdapter) listController.getAdapter()).getItems();
            if (gameId != null) {
                for (int i = 0; i < list.size(); i++) {
                    UIEntry entry = list.get(i);
                    if (entry instanceof UIGame) {
                        UIGame game = (UIGame) entry;
                        if (gameId.equals(game.getId())) {
                            final int position = i;
                            // The scroll is posted 200 ms later on the calling thread's looper, so
                            // true is returned before the list has moved.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listController.getRecyclerView().scrollToPosition(position);
                                }
                            }, 200);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
