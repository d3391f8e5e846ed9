/*
 * Loads a schedule for the given criteria and turns its games into date headers and game entries,
 * plus a position to scroll to, then delivers it to the caller. After each delivery it sorts game
 * ids by state, hands them to APIManager.startCheckGames, and starts a box score task. That task
 * reloads the scoreboard schedule on a short interval into the same callback. The first delivery
 * also registers a refresh listener, which reruns loadSchedule with the current task's criteria
 * and callback. release unregisters that listener before the base release runs.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.CriteriaSchedule;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.injection.ScheduleRepository;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.security.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class SchedulePresenter extends BaseLoader{
    /**
     * Source of both the criteria-based schedule and the scoreboard schedule.
     */
    ScheduleRepository scheduleSource;


    /**
     * Injected manager, used in release to unregister the refresh listener.
     */
    APIManager apiManager;

    /**
     * Registered once, on the first delivery, and removed in release.
     */
    private APIManager.OnCheckGamesRefreshListener refreshListener;
    /**
     * The latest schedule task. The refresh listener reads it, and because the listener is created
     * during a task's delivery, the field is set whenever the listener exists.
     */
    private ScheduleTask scheduleTask;
    private BoxScoreTask boxScoreTask;

    public SchedulePresenter(Context context, LoaderState api) {
        super(context, api);
    }

    @Override
    public void release() {
        // The listener is null until the first delivery, so a presenter released before then has
        // nothing to unregister.
        if (refreshListener != null){
            apiManager.unregisterOnCheckGamesRefreshListener(refreshListener);
        }
        super.release();
    }

    public void loadSchedule(CriteriaSchedule schedule, ResultCallback<UISchedule> callback) {
        if (scheduleTask != null) {
            scheduleTask.destroy();
        }
        scheduleTask = new ScheduleTask(schedule, callback);
        // Refreshes on the schedule interval rather than running once.
        scheduleTask.refresh(getScheduleInterval());
    }

    public boolean isLoading() {
        return scheduleTask == null ? false : scheduleTask.isTaskRunning();
    }

    private long getScheduleInterval(){
        // The interval comes from the "schedule" key, with 24*60*60 as the fallback. That gives
        // 86,400 × 1000 = 86,400,000 ms.
        return ConfigUtils.parseLong(ConfigManager.ConfigAccess.getParam("nl.service.interval", "schedule"), 24 * 60 * 60) * 1000l;
    }

    private long getBoxScoreInterval(){
        // The interval comes from the "boxScore" key, with 60 as the fallback. That gives 60 ×
        // 1000 = 60,000 ms.
        return ConfigUtils.parseLong(ConfigManager.ConfigAccess.getParam("nl.service.interval", "boxScore"), 60) * 1000l;
    }

    private class ScheduleTask extends TaskContext.ResultTask {
        private CriteriaSchedule schedule;
        /**
         * The typed callback is kept so that the refresh listener and the box score task can reuse
         * it.
         */
        private ResultCallback<UISchedule> callback2;

        @Override
        protected Object loadData() throws LoadException, CacheException, CommonException {
            return loadSchedule();
        }

        public ScheduleTask(CriteriaSchedule schedule, ResultCallback<UISchedule> callback) {
            super(callback);
            this.schedule = schedule;
            callback2 = callback;
        }

        protected UISchedule loadSchedule() throws LoadException, CacheException, CommonException {
            UISchedule _schedule = scheduleSource.loadSchedule(schedule);
            // A null schedule from the source is passed on as a null result.
            if (_schedule == null){
                return null;
            }
            List<UIEntry> entries = new ArrayList<>();
            List<UIGame> games = _schedule.getGames();
            // Stays -1 when no game is LIVE or UPCOMING.
            int toScroll = -1;
            if (games != null){
                // Holds the date of the most recent header, so that consecutive games on the same
                // date share one header.
                String date = "";
                for (int i = 0; i < games.size(); i++){
                    UIGame game = games.get(i);
                    String game_date = game.getLocalDate();
                    // a header entry starts each new date
                    if (!date.equals(game_date)) {
                        // For games dated A, A, B the entries become header A, game 0, game 1,
                        // header B, game 2.
                        entries.add(createDateHeader(game_date));
                        date = game_date;
                    }
                    entries.add(game);

                    // The first game that is LIVE or UPCOMING sets the position. The position is
                    // an index into games, not into entries: in the A, A, B example with game 1
                    // LIVE, toScroll is 1 while that game sits at entries index 2.
                    if (toScroll < 0){
                        if (game.getGameState() == UIGame.GameState.LIVE){
                            toScroll = i;
                        }else if (game.getGameState() == UIGame.GameState.UPCOMING){
                            toScroll = i;
                        }
                    }
                }
                // Entries and the scroll position are set only when the schedule has a games list.
                _schedule.setEntries(entries);
                _schedule.setScrollToPos(toScroll);
            }
            return _schedule;
        }

        private UIEntry createDateHeader(final String date){
            // Header entries are anonymous SimpleEntry objects whose getTitle returns the date
            // they captured.
            return new UIEntry.SimpleEntry(5) {
                @Override
                public String getTitle() {
                    return date;
                }
            };
        }

        @Override
        protected void onLoaded(Object data, boolean fromCache) {
            // The loaded data is cast to UISchedule and sent through deliverSchedule, which adds
            // the follow-up work.
            deliverSchedule((UISchedule) data, fromCache);
        }

        protected void deliverSchedule(UISchedule schedule, boolean fromCache){
            // The base onLoaded runs first, so the schedule is passed on before the game checks
            // and the box score task start.
            super.onLoaded(schedule, fromCache);
            List<UIGame> games = schedule.getGames();

            // The listener is created once per presenter, and later deliveries keep the first one.
            if (refreshListener  == null){
                refreshListener = new APIManager.OnCheckGamesRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh reloads with the schedule and callback of the current task.
                        ScheduleTask current = SchedulePresenter.this.scheduleTask;
                        // The current task is read when the refresh fires, so a refresh repeats
                        // the most recent request, not the one that created the listener.
                        SchedulePresenter.this.loadSchedule(current.schedule, current.callback2);
                    }
                };
                APIManager.getDefault().registerOnCheckGamesRefreshListener(refreshListener);
            }

            // Each list stays null unless a game in that state exists, so null instead of an empty
            // list is passed for empty groups. Games in any other state are left out of all three.
            ArrayList<String> nsIds = null;
            ArrayList<String> lsIds = null;
            ArrayList<String> dvrIds = null;
            if (games != null){
                for (UIGame game : games){
                    switch (game.getGameState()){
                        case UPCOMING:
                            if (nsIds == null){
                                nsIds = new ArrayList<String>();
                            }
                            nsIds.add(game.getId());
                            break;
                        case LIVE:
                            if (lsIds == null){
                                lsIds = new ArrayList<String>();
                            }
                            lsIds.add(game.getId());
                            break;
                        case LIVE_DVR:
                            if (dvrIds == null){
                                dvrIds = new ArrayList<String>();
                            }
                            dvrIds.add(game.getId());
                            break;
                    }
                }
            }
            // Called on every delivery, including one whose schedule has no games list, in which
            // case all three lists are null.
            APIManager.getDefault().startCheckGames(nsIds, lsIds, dvrIds, false);

            if (games != null){
                // Starts a box score task only when there are games. The earlier box score task is
                // destroyed first.
                if (boxScoreTask != null) {
                    boxScoreTask.destroy();
                }
                // Uses the same callback, so scoreboard reloads reach the caller as UISchedule
                // results, just as the schedule does.
                boxScoreTask = new BoxScoreTask(callback2);
                boxScoreTask.refresh(getBoxScoreInterval());
            }
        }
    }

    /**
     * Reloads the scoreboard schedule, which takes no criteria, on the box score interval.
     */
    private class BoxScoreTask extends TaskContext.ResultTask{
        @Override
        protected Object loadData() {
            return loadBoxScore();
        }

        public BoxScoreTask(ResultCallback<UISchedule> resultResultCallback) {
            super(resultResultCallback);
        }

        // always loads as a refresh
        @Override
        protected boolean shouldLoad(boolean isRefresh) {
            // Always passes true to the base check, whatever argument it receives.
            return super.shouldLoad(true);
        }

        protected UISchedule loadBoxScore() {
            UISchedule schedule = scheduleSource.loadScoreboardSchedule();
            return schedule;
        }
    }
}
