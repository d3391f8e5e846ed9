/*
 * Loads a list of game headline entries in the background and hands it to the caller's
 * ResultCallback. Each loadGames call destroys the task it already holds and starts a new one, so
 * only the latest request's task is kept, and isLoading reports on that task alone. gamesSource is
 * filled by GamesPresenterMembersInjector after construction and is read when a task's loadData
 * runs.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.injection.HeadlineService;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.asyncload.LoaderState;

import java.util.List;

public class GamesPresenter extends BaseLoader {
    /**
     * Filled by member injection, not by the constructor, so it is null until the injector has
     * run.
     */
    HeadlineService gamesSource;
    GamesTask gamesTask;

    public GamesPresenter(Context context, LoaderState api) {
        super(context, api);
    }

    public void loadGames(ResultCallback<List<UIEntry>> callback) {
        // The earlier task is destroyed before the field is overwritten, because once the
        // reference is replaced it can no longer be reached.
        if (gamesTask != null) {
            gamesTask.destroy();
        }
        gamesTask = new GamesTask(callback);
        gamesTask.execute();
    }

    private final class GamesTask extends TaskContext.ResultTask {
        @Override
        protected Object loadData() throws LoadException, CacheException, CommonException {
            // The typed list from loadGames is returned as Object, as the task base class expects.
            return loadGames();
        }

        public GamesTask(ResultCallback<List<UIEntry>> resultResultCallback) {
            super(resultResultCallback);
        }

        protected List<UIEntry> loadGames() throws LoadException, CacheException, CommonException {
            return gamesSource.getHeadlines();
        }
    }

    public boolean isLoading() {
        // False when no load has ever been started.
        return gamesTask == null ? false : gamesTask.isTaskRunning();
    }
}
