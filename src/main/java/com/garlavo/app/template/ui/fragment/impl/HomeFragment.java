/*
 * Shows a home screen as one scrolling list built from a loaded UIHome: an optional lead item,
 * schedule entries, then a news separator, a news header and headlines capped by the "newsAmount"
 * config value. The view is created, then loader.loadHome is called with homeCallback, whose
 * result is flattened by buildEntries into the HomeAdapter. The callback's flag stays false until
 * the first result arrives, so only the first load hides the list for a loading or error screen;
 * later reloads keep shown content. Clicks on game and headline rows go to the host's
 * HomeNavigationListener, and the last clicked game can be reopened when the fragment is shown
 * again.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.bean.UIHome;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.notification.AirshipBaseApplication;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.ListenableItemHolder;
import com.garlavo.app.core.ui.adapter.InflatingRecyclerAdapter;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.ui.widget.NLRecyclerView;
import com.garlavo.app.core.ui.widgets.EntryTitleBinder;
import com.garlavo.app.core.ui.widgets.RecyclerRefreshDelegate;
import com.garlavo.app.core.ui.widgets.RefreshListener;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.HomePresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.HeadLineViewHolder;
import com.garlavo.app.template.ui.holder.LeadsPagerViewHolder;
import com.garlavo.app.template.ui.holder.NewsHeaderViewHolder;
import com.garlavo.app.template.ui.holder.ScheduleGameHolder;
import com.garlavo.app.template.util.LoadingErrorMessages;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.security.util.ConfigUtils;
import com.garlavo.services.bean.NLSTeam;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends TigoBaseFragment
{

    /**
     * Not assigned in this class, so it must be set before onViewCreated; it is released and
     * cleared in onDetach.
     */
    HomePresenter loader;

    private RecyclerRefreshDelegate stateLayout;

    private HomeNavigationListener navigator;

    /**
     * Last game clicked from the list, kept so onHiddenChanged can open it again.
     */
    private UIGame selectedGame;
    /**
     * Set from outside; read and cleared by onHiddenChanged.
     */
    private boolean needsReload;

    /**
     * Passed to the refresh delegate; reloads only on network reconnection, not on a plain refresh
     * request, and reuses homeCallback without resetting its flag, so content stays on screen.
     */
    private final RefreshListener networkListener = new RefreshListener()
    {
        @Override
        public void onRefreshRequested(boolean onNetworkReconnected)
        {
            if (onNetworkReconnected)
            {
                loader.loadHome(homeCallback);
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host found here must implement HomeNavigationListener; it may be null, and every use
        // checks for that.
        navigator = FragmentUtils.findHost(this, HomeNavigationListener.class);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        TrackingEvents.trackPageView("START", "HOME");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        TrackingEvents.trackPageView("STOP", "HOME");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Releases the loader before clearing it, so a callback cannot arrive for a detached
        // fragment.
        loader.release();
        loader = null;
        navigator = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);
        // The flag starts false, so a first load failure or wait shows the loading or error screen
        // instead of an empty list.
        loader.loadHome(homeCallback.setFlag(false));
    }

    private void initViews(View v)
    {
        // The delegate must exist before loadHome runs, because homeCallback calls it right away.
        stateLayout = new RecyclerRefreshDelegate(v, networkListener);
        stateLayout.setAdapter(new HomeAdapter(getActivity()));
    }

    /**
     * The values returned by getItemViewType are the UIEntry types; createHolder must handle each
     * type buildEntries can produce.
     */
    private class HomeAdapter extends ListRecyclerAdapter<UIEntry, RecyclerView.ViewHolder>
    {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
        {
            bindHolder((DataViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
        {
            return createHolder(parent, type);
        }

        HomeAdapter(Context context)
        {
            super(context);
        }

        @Override
        public int getItemViewType(int i)
        {
            UIEntry item = (UIEntry) getItem(i);
            return item.getType();
        }

        /**
         * Maps each entry type to a layout and a binder: 0 lead pager, 2 schedule game, 4 news
         * separator, 5 schedule date, 6 news header, 7 headline. Any other type throws, so a new
         * entry type needs a case here.
         */
        public DataViewHolder<UIEntry> createHolder(ViewGroup parent, int type)
        {
            final ListenableItemHolder<UIEntry> vh;
            ValueConsumer listener = null;

            switch (type)
            {
                case 0:
                    vh = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_dynamic_leads);
                    listener = new LeadsPagerViewHolder(vh.itemView, getTicket(), navigator);
                    // Lead pager holders are registered with the adapter, as headline holders are
                    // below.
                    registerHolder(listener);
                    break;
                case 2:
                    vh = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_schedule);
                    listener = new ScheduleGameHolder(vh.itemView, getTicket());
                    break;
                case 4:
                    vh = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_news_separator);
                    break;
                case 5:
                    vh = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_schedule_date);
                    listener = new EntryTitleBinder(vh.itemView, R.id.schedule_date);
                    vh.setListener(listener);
                    break;
                case 6:
                    vh = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_news_header);
                    listener = new NewsHeaderViewHolder(vh.itemView, getActivity());
                    break;
                case 7:
                    vh = new ListenableItemHolder<UIEntry>(getInflater(), parent, R.layout.item_head_line);
                    // Headline rows get side margins in code, read from app_list_margin_sides, on
                    // the layout params the inflated item already has.
                    final NLRecyclerView.LayoutParams lps = (NLRecyclerView.LayoutParams) vh.itemView.getLayoutParams();
                    lps.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.app_list_margin_sides);
                    lps.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.app_list_margin_sides);
                    vh.itemView.setLayoutParams(lps);
                    listener = new HeadLineViewHolder(vh.itemView, getActivity(), getTicket());
                    registerHolder(listener);
                    break;
                default:
                    throw new IllegalStateException("Unsupported view type: " + type);
            }

            // Every holder gets the shared click listener; the separator case has no binder, so
            // listener is null there.
            vh.setListener(itemClickListener);
            vh.setListener(listener);

            return vh;
        }

        public void bindHolder(DataViewHolder<UIEntry> holder, int i)
        {
            holder.setData(getItem(i));
        }

    }

    /**
     * Order is fixed: lead, schedule entries, then headlines. Separator (4) and header (6) rows
     * are added only when at least one headline exists.
     */
    private List<UIEntry> buildEntries(UIHome home)
    {
        List<UIEntry> buildItems = new ArrayList<UIEntry>();

        if (home.getDynamicLead() != null)
        {
            buildItems.add(home.getDynamicLead());
        }
        if (home.getSchedule() != null && home.getSchedule().getEntries() != null
                && !home.getSchedule().getEntries().isEmpty())
        {
            buildItems.addAll(home.getSchedule().getEntries());
        }
        if (home.getHeadLine() != null && !home.getHeadLine().isEmpty())
        {
            buildItems.add(new UIEntry.SimpleEntry(4));
            buildItems.add(new UIEntry.SimpleEntry(6));

            List<UIEntry> list = home.getHeadLine();
            // A missing or unparsable value yields the -1 passed in, which keeps all headlines.
            // Example: newsAmount "5" with 8 headlines keeps items 0 to 4; with 3 headlines all 3
            // stay.
            int home_news_amount = ConfigUtils.parseInt(ConfigManager.ConfigAccess.getDefaultString("newsAmount"), -1);
            // subList returns a view of the headline list, and addAll copies its elements into
            // buildItems.
            buildItems.addAll(home_news_amount > 0 && list.size() > home_news_amount ? list.subList(0,
                    home_news_amount) : list);
        }

        return buildItems;
    }

    /**
     * The flag records whether content has been shown at least once; onResult sets it, and
     * onStart2 and onError consult it.
     */
    private final FlaggedListener<UIHome> homeCallback = new FlaggedListener<UIHome>()
    {
        @Override
        public void onStart2(TaskState state)
        {
            boolean showingContent = state.isLoading();
            // The refresh indicator runs only when state.isLoading() is false.
            stateLayout.startRefresh(!showingContent);

            // Only before the first result is the list hidden and the loading message suppressed.
            if (!showingContent && !getFlag())
            {
                stateLayout.setContentShown(false);
                if (stateLayout.getLoadingLayout() != null)
                {
                    stateLayout.getLoadingLayout().setMessageShown(false);
                }
            }
        }

        @Override
        public void onError(TaskState state)
        {
            stateLayout.stopRefresh();
            // After the first result an error only stops the indicator and the old list stays;
            // before it, the error screen replaces the list.
            if (!state.isLoading() && !getFlag())
            {
                stateLayout.setContentShown(false);
                LoadingErrorMessages.showError(stateLayout.getLoadingLayout(), state.getError());
            }
        }

        @Override
        public void onResult(UIHome home, TaskState state)
        {
            TeamNotification[] notifications;
            notifications = AirshipBaseApplication.getNotificationManager().getTeams();
            if (home != null)
            {
                List<NLSTeam> teams = home.getTeams();
                if (teams != null && teams.size() > 0 && notifications != null && notifications.length <= 0)
                {
                }

            }
            // Set before the list is updated, so any later start or error keeps the content
            // visible.
            setFlag(true);
            stateLayout.stopRefresh();
            stateLayout.setContentShown(true);

            // The list is replaced as a whole with the freshly built entries.
            if (stateLayout.getAdapter() != null)
            {
                ((HomeAdapter) stateLayout.getAdapter()).setItems(buildEntries(home));
            }

        }
    };

    InflatingRecyclerAdapter.OnItemClickListener itemClickListener = new InflatingRecyclerAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(InflatingRecyclerAdapter.ClickableViewHolder holder, View v)
        {
            // Clicks are ignored while no host is attached; row types other than 2 and 7 do
            // nothing.
            if (navigator != null)
            {
                switch (holder.getItemViewType())
                {
                    case 2:
                        if (navigator != null)
                        {
                            UIGame game = ((ListenableItemHolder<UIGame>) holder).getData();
                            // Stored so the game can be reopened in onHiddenChanged.
                            setSelectedGame(game);
                            TrackingEvents.trackGameClick(game, "HOME");
                            navigator.onGameClicked(game);
                        }
                        break;
                    case 7:
                        navigator.onHeadLineClicked(((ListenableItemHolder<UIHeadLine>) holder).getData());
                        break;
                }
            }
        }


    };

    public interface HomeNavigationListener
    {
        void onEntryClicked(TargetSpec target);

        void onProgramClicked(UIProgram program);

        void onGameClicked(UIGame game);

        void onHeadLineClicked(UIHeadLine news);
    }

    public void setNeedsReload(boolean reload){
        needsReload = reload;

    }

    public void setSelectedGame(UIGame game){
        selectedGame = game;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible and a reload was requested; the request is
        // cleared first, so it is served once.
        if(!hidden){
            if(needsReload) {
                setNeedsReload(!needsReload);
                // Reopens the stored game only while APIManager reports device linking and a host
                // and a game are both present.
                if(APIManager.getDefault().isDeviceLinking() && null != navigator && null != selectedGame)
                   navigator.onGameClicked(selectedGame);
            }
        }
    }
}
