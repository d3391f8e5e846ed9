/*
 * Resolves the publish-point path for a UIEntry on a background task and returns it as
 * PPTParameters. loadPpt destroys any held task before starting a new one. The task builds a
 * request through PlaybackRequestFactory and asks pptService for the path, and the result carries
 * both the path and the request's JSON form.
 */
package com.garlavo.app.core.loader;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.app.core.bean.PPTParameters;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.helpers.PlaybackRequestFactory;
import com.garlavo.app.core.injection.PublishPointFetcher;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.services.request.PublishPointRequest;

public class PptLoader extends BaseLoader {

  /**
   * Not assigned in this class; the task calls it to fetch the path.
   */
  PublishPointFetcher pptService;

  /**
   * Keeps the constructor's context for PlaybackRequestFactory inside the task.
   */
  private Context context2;

  private PptTask pptTask;

  public PptLoader(Context context, LoaderState manager) {
    super(context, manager);
    this.context2 = context;
  }

  public void loadPpt(ResultCallback<PPTParameters> callback, UIEntry entry, String key) {
    if (pptTask != null) {
      pptTask.destroy();
    }

    pptTask = new PptTask(callback, entry, key);
    pptTask.execute();
  }

  public class PptTask extends ResultTask<PPTParameters> {

    private UIEntry entry;

    /**
     * Filled from the constructor's streamType argument and handed to the request factory.
     */
    private String key;

    @Override protected PPTParameters loadData() {
      return fetchPpt();
    }

    public PptTask(ResultCallback<PPTParameters> callback, UIEntry entry, String streamType) {
      super(callback);
      this.entry = entry;
      this.key = streamType;
    }

    /**
     * Yields null when the factory returns no request or the fetched path is null or empty, so the
     * callback may receive null.
     */
    protected PPTParameters fetchPpt() {
      String path = null;
      PPTParameters params = null;
      PublishPointRequest pointRequest = PlaybackRequestFactory.createRequest(context2, entry, key);
      if (pointRequest != null) {
        path = pptService.fetchPublishPath(pointRequest);
        if (!TextUtils.isEmpty(path)) {
          params = new PPTParameters(path, pointRequest.toJsonString());
        }
      }
      return params;
    }
  }
}
