/*
 * Builds one UIHome from three separate loads: a lead entry, today's daily schedule through the
 * injected SchedulePresenter, and a headline list. Each load has its own callback subclass, which
 * writes its part into the shared home object and then reports the whole object to the caller's
 * callback. pendingCount is set to 3 by each loadHome call, and every result or error lowers it.
 * The caller's onError fires only when the count reaches zero on an error. The lead and headline
 * tasks refresh on intervals read from configuration; the schedule part refreshes inside
 * SchedulePresenter.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.app.core.bean.CriteriaSchedule;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIHome;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.injection.HeadlineService;
import com.garlavo.app.core.injection.HomeService;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.security.util.ConfigUtils;

import java.util.List;

public class HomePresenter extends BaseLoader {
    HomeService leadSource;

    HeadlineService headlineSource;

    SchedulePresenter schedulePresenter;

    /**
     * The number of the three parts not yet reported. It is changed under the class lock and never
     * goes below zero.
     */
    private int pendingCount = 0;
    /**
     * A single UIHome lives as long as the presenter and is filled in place, so parts from an
     * earlier loadHome call remain until a new result overwrites them.
     */
    private UIHome home = new UIHome();

    private LeadTask leadTask;
    private HeadlineTask headlineTask;

    public HomePresenter(Context context, LoaderState api) {
        super(context, api);
    }

    @Override
    public void release() {
        // schedulePresenter is injected, so release must not run before injection.
        schedulePresenter.release();
        super.release();
    }

    public void loadHome(ResultCallback<UIHome> callback) {
        if (null != leadTask) {
            leadTask.destroy();
        }
        // three parts are loaded: lead, schedule and headlines
        synchronized (HomePresenter.class) {
            // Reset to 3, one for each part, before any of the new loads is started.
            pendingCount = 3;
        }
        leadTask = new LeadTask(new LeadCallback(callback));
        // The lead interval is the configured "dl" value, with 30*60 as the fallback given to
        // parseLong, times 1000. With the fallback, 1800 seconds becomes 1,800,000 ms.
        leadTask.refresh(ConfigUtils.parseLong(ConfigManager.ConfigAccess.getParam("nl.service.interval", "dl"), 30 * 60) * 1000l);

        // Always asks for today's daily schedule. SchedulePresenter destroys its own earlier
        // schedule task.
        CriteriaSchedule schedule = new CriteriaSchedule("today", CriteriaSchedule.ScheduleRangeType.DAILY);
        schedulePresenter.loadSchedule(schedule, new ScheduleCallback(callback));

        if (null != headlineTask) {
            headlineTask.destroy();
        }
        headlineTask = new HeadlineTask(new HeadlineCallback(callback));
        // The headline interval uses the "news" key with a fallback of 60*60. That gives 3600 ×
        // 1000 = 3,600,000 ms.
        headlineTask.refresh(ConfigUtils.parseLong(ConfigManager.ConfigAccess.getParam("nl.service.interval", "news"), 60 * 60) * 1000l);
    }

    /**
     * Adapts the result type T of one part to the caller's ResultCallback<UIHome>. Subclasses
     * store their part in home and then call onResult here.
     */
    private class HomeCallback<T> implements ResultCallback<T> {
        private ResultCallback<UIHome> callback;

        public HomeCallback(ResultCallback<UIHome> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart2(TaskState state) {
            callback.onStart2(state);
        }

        @Override
        public void onResult(T result, TaskState state) {
            // The caller receives the whole home object after every part. One loadHome can
            // therefore produce several results, each with more parts filled.
            callback.onResult(home, state);
            synchronized (HomePresenter.class) {
                if (pendingCount > 0) {
                    pendingCount--;
                }
            }
        }

        @Override
        public void onError(TaskState state) {
            // An error also counts as a finished part. If the lead and schedule succeed and the
            // headlines then fail, the count goes 3→2→1→0 and onError fires. If the error comes
            // first, the count stops at 2 and onError does not fire.
            synchronized (HomePresenter.class) {
                if (pendingCount > 0) {
                    pendingCount--;
                }
            }
            if (pendingCount == 0){
                callback.onError(state);
            }
        }
    }

    /**
     * Stores the entry as the dynamic lead and copies its teams into home. A null entry would
     * throw at getTeams.
     */
    private final class LeadCallback extends HomePresenter.HomeCallback<UIEntry> {

        public LeadCallback(ResultCallback<UIHome> callback) {
            super(callback);
        }

        @Override
        public void onResult(UIEntry entry, TaskState state) {
            home.setDynamicLead(entry);
            home.setTeams(entry.getTeams());
            super.onResult(entry, state);
        }
    }


    /**
     * Stores the headline list in home.
     */
    private final class HeadlineCallback extends HomePresenter.HomeCallback<List<UIEntry>> {

        public HeadlineCallback(ResultCallback<UIHome> callback) {
            super(callback);
        }

        @Override
        public void onResult(List<UIEntry> result, TaskState state) {
            home.setHeadLine(result);
            super.onResult(result, state);
        }
    }

    /**
     * Stores the schedule, including the entries and scroll position built by SchedulePresenter,
     * in home.
     */
    private final class ScheduleCallback extends HomePresenter.HomeCallback<UISchedule> {
        public ScheduleCallback(ResultCallback<UIHome> callback) {
            super(callback);
        }

        @Override
        public void onResult(UISchedule result, TaskState state) {
            home.setSchedule(result);
            super.onResult(result, state);
        }
    }

    /**
     * Loads the lead entry from leadSource.getHome. loadData returns it as Object to the task base
     * class.
     */
    private final class LeadTask extends TaskContext.ResultTask {
        @Override
        protected Object loadData() throws LoadException, CacheException, CommonException {
            return loadLead();
        }

        public LeadTask(ResultCallback<UIEntry> resultResultCallback) {
            super(resultResultCallback);
        }

        protected UIEntry loadLead() throws LoadException, CacheException, CommonException {
            return leadSource.getHome();
        }
    }

    /**
     * Loads the headline list from headlineSource.getHeadlines. Every refresh of this task asks
     * the source again.
     */
    private final class HeadlineTask extends TaskContext.ResultTask {
        @Override
        protected Object loadData() throws LoadException, CacheException, CommonException {
            return loadHeadlines();
        }

        public HeadlineTask(ResultCallback<List<UIEntry>> resultResultCallback) {
            super(resultResultCallback);
        }

        protected List<UIEntry> loadHeadlines() throws LoadException, CacheException, CommonException {
            return headlineSource.getHeadlines();
        }
    }
}
