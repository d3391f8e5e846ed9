/*
 * Loads the details of a single program by id in the background and reports them to the caller's
 * callback. A new loadProgram call destroys the task already held, so only the latest id's task is
 * kept. dataSource is set by ProgramLoaderMembersInjector and is read when the task loads.
 */
package com.garlavo.app.template.presenter;

import android.content.Context;

import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.injection.ProgramService;
import com.garlavo.app.core.loader.BaseLoader;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskContext;
import com.garlavo.asyncload.LoaderState;

public class ProgramLoader extends BaseLoader {
    ProgramService dataSource;
    private ProgramTask loadTask;

    public ProgramLoader(Context context, LoaderState api) {
        super(context, api);
    }

    public void loadProgram(ResultCallback<UIProgram> callback, String programId) {
        if (loadTask != null) {
            // The earlier task, which may be for another id, is destroyed before it is replaced.
            loadTask.destroy();
        }
        loadTask = new ProgramTask(callback, programId);
        loadTask.execute();
    }

    private class ProgramTask extends TaskContext.ResultTask {
        @Override
        protected Object loadData() {
            return loadProgram();
        }

        /**
         * The id is stored in the task, so each task always loads the id it was created with.
         */
        private String programId;

        public ProgramTask(ResultCallback<UIProgram> resultResultCallback, String programId) {
            super(resultResultCallback);
            this.programId = programId;
        }

        protected UIProgram loadProgram() {
            // The id is passed on as given, with no null or empty check here.
            return dataSource.getProgramDetail(programId);
        }
    }
}
