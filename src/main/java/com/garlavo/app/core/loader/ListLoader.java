/*
 * Loads lists of UIEntry items from entryService on background tasks, either for a named category
 * or for a numeric mode with an optional search string. Each kind of load keeps one task field,
 * and a new request destroys the held task of its kind before starting. A name load and an id load
 * can therefore run side by side, but two loads of the same kind cannot. Load, cache and common
 * exceptions from the service are thrown out of loadData to the ResultTask base.
 */
package com.garlavo.app.core.loader;

import android.content.Context;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.injection.ProgramService;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.engine.ui.task.ResultCallback;

import java.util.List;

/**
 * list loader
 */
public class ListLoader extends BaseLoader {

  /**
   * Not assigned in this class; both tasks call it when they load.
   */
  ProgramService entryService;

  private LoadByNameTask loadByNameTask;

  private LoadByIdTask loadByIdTask;

  public ListLoader(Context ctx, LoaderState manager) {
    super(ctx, manager);
  }

  public void loadByName(ResultCallback<List<UIEntry>> callback, String programName,
      ProgramService.LoadMode loadMode) {

    if (loadByNameTask != null) {
      loadByNameTask.destroy();
    }

    loadByNameTask = new LoadByNameTask(callback, programName, loadMode);
    loadByNameTask.execute();
  }

  public void loadById(ResultCallback<List<UIEntry>> callback, int mode,
      ProgramService.LoadMode loadMode) {
    // Delegates with a null search query.
    loadById(callback, mode, loadMode, null);
  }

  /**
   * Searches by type; a non-empty query keeps the results whose names or descriptions hold its words.
   */
  public void loadById(ResultCallback<List<UIEntry>> callback, int mode,
      ProgramService.LoadMode loadMode, String searchQuery) {
    if (loadByIdTask != null) {
      loadByIdTask.destroy();
    }

    // The mode argument becomes the task's id.
    loadByIdTask = new LoadByIdTask(callback, mode, loadMode);
    // Set after construction but before execute, because fetchById reads it when the task loads.
    loadByIdTask.searchQuery = searchQuery;
    loadByIdTask.execute();
  }

  public class LoadByNameTask extends ResultTask<List<UIEntry>> {

    private String name;

    /**
     * Holds a load mode, not query text; it is passed to getCategoryPrograms as the second
     * argument.
     */
    private ProgramService.LoadMode query;

    @Override protected List<UIEntry> loadData()
        throws LoadException, CacheException, CommonException {
      return fetchByName();
    }

    public LoadByNameTask(ResultCallback<List<UIEntry>> callback, String name,
        ProgramService.LoadMode query) {
      super(callback);

      this.name = name;
      this.query = query;
    }

    protected List<UIEntry> fetchByName() throws LoadException, CacheException, CommonException {
      return entryService.getCategoryPrograms(name, query);
    }
  }

  public class LoadByIdTask extends ResultTask<List<UIEntry>> {

    private ProgramService.LoadMode query;

    private int id;

    private String searchQuery;

    @Override protected List<UIEntry> loadData()
        throws LoadException, CacheException, CommonException {
      return fetchById();
    }

    public LoadByIdTask(ResultCallback<List<UIEntry>> callback, int id,
        ProgramService.LoadMode query) {
      super(callback);
      this.query = query;
      this.id = id;
    }

    protected List<UIEntry> fetchById() throws LoadException, CacheException, CommonException {
      // The argument order differs from the constructor: load mode first, then the id, then the
      // search query, which may be null.
      return entryService.getSearchResults(query, id, searchQuery);
    }
  }
}
