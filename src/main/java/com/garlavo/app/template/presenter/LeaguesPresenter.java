/*
 * Loads league data with one background task at a time. Each loadLeagues call destroys the earlier
 * task before starting a new one. leaguesSource is set by LeaguesPresenterMembersInjector and is
 * read inside the task's loadData.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.app.core.injection.SportsLeaguesFetcher;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.app.core.service.bean.V5SportsLeagues;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.asyncload.LoaderState;

public class LeaguesPresenter extends BaseLoader {
    SportsLeaguesFetcher leaguesSource;
    private LeaguesTask leaguesTask;

    public LeaguesPresenter(Context context, LoaderState api) {
        super(context, api);
    }

    public void loadLeagues(ResultCallback<V5SportsLeagues> callback) {
        if (leaguesTask != null) {
            // The old task is destroyed before the reference to it is lost.
            leaguesTask.destroy();
        }
        leaguesTask = new LeaguesTask(callback);
        leaguesTask.execute();
    }

    /**
     * loadData and loadLeagues declare no checked exceptions, so this code compiles only while
     * fetchLeagues throws none.
     */
    public class LeaguesTask extends TaskContext.ResultTask {
        @Override
        protected Object loadData() {
            return loadLeagues();
        }

        public LeaguesTask(ResultCallback<V5SportsLeagues> resultResultCallback) {
            super(resultResultCallback);
        }

        protected V5SportsLeagues loadLeagues() {
            // Returns whatever the fetcher gives, null included, without checks.
            return leaguesSource.fetchLeagues();
        }
    }
}
