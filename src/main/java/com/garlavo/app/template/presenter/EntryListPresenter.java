/*
 * Loads a list of entries for a key on a background task and hands them to a ResultCallback.
 * loadEntries keeps at most one live EntryListTask by destroying the previous one before starting
 * a new one. The task's loadData asks the injected StandingsFetcher for the key, passing the
 * refresh flag through. entryService is package-private so that EntryListPresenterMembersInjector
 * can set it after construction. It must be set before loadEntries runs.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.app.template.data.StandingsFetcher;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskContext;

import java.util.List;

public class EntryListPresenter extends BaseLoader {

    /**
     * Null after the constructor runs; injectMembers fills it.
     */
    StandingsFetcher entryService;

    EntryListTask entryListTask;

    public EntryListPresenter(Context context, LoaderState loaderState) {
        super(context, loaderState);
    }

    public void loadEntries(ResultCallback<List<UIEntry>> callback, String entryKey, boolean refresh) {
        // Destroys the earlier task first, so a slow earlier load should not reach its callback
        // after a newer request has started.
        if(entryListTask != null) entryListTask.destroy();
        entryListTask = new EntryListTask(callback, entryKey, refresh);
        entryListTask.execute();
    }

    private class EntryListTask extends TaskContext.ResultTask<List<UIEntry>> {

        private String entryKey;
        private boolean refresh;

        public EntryListTask(ResultCallback<List<UIEntry>> resultCallback, String entryKey, boolean refresh) {
            super(resultCallback);
            this.entryKey = entryKey;
            this.refresh = refresh;
        }

        @Override
        protected List<UIEntry> loadData() throws LoadException, CacheException, CommonException {
            return fetchEntries();
        }

        protected List<UIEntry> fetchEntries() throws LoadException, CacheException, CommonException {
            // LoadException, CacheException and CommonException are not caught here, so each
            // passes up through loadData to ResultTask.
            return entryService.fetch(entryKey, refresh);
        }
    }
}
