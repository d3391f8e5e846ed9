/*
 * Works out whether the user may play a piece of content by fetching its detail record in the
 * background and mapping it to an AccessState. checkAccess starts an AccessCheckTask for a
 * ContentRequest. The task runs the program, game or channel detail request through APIManager and
 * passes the response to the matching from...Detail method. All three mappers share resolveAccess,
 * so a blackout outranks the no-access flag.
 */
package com.garlavo.app.core.loader;

import android.content.Context;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.services.NLSException;
import com.garlavo.services.request.ChannelDetailsRequest;
import com.garlavo.services.request.GameDetailRequest;
import com.garlavo.services.request.ProgramDetailsRequest;
import com.garlavo.services.bean.NLSBlackoutInfo;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.response.NLSChannelDetailsResponse;
import com.garlavo.services.response.NLSGameDetailResponse;
import com.garlavo.services.response.NLSProgramDetailsResponse;
import com.garlavo.security.util.ConfigUtils;

public class AccessChecker extends BaseLoader {

  public enum AccessState {
    /**
     * Chosen when the content is marked no-access and APIManager's isDeviceLinking returns false.
     */
    NOT_LOGIN(),

    /**
     * Chosen when the content is marked no-access and isDeviceLinking returns true.
     */
    NOACCESS(),

    ACCESS(),

    /**
     * Chosen whenever the detail carries blackout info, whatever the no-access flag says.
     */
    BLACKOUT()
  }

  /**
   * VOD and CHANNEL lookups read id, while GAME reads gameId. The game lookup also runs after a
   * failed VOD lookup, so both ids can matter for one request.
   */
  public static class ContentRequest {

    public enum ContentType {
      VOD, GAME, CHANNEL
    }

    private ContentType type;

    private String id;

    private String gameId;

    public ContentRequest(ContentType type, String id, String gameId) {
      this.type = type;
      this.id = id;
      this.gameId = gameId;
    }

    public ContentType getType() {
      return type;
    }

    public String getId() {
      return id;
    }

    public String getGameId() {
      return gameId;
    }
  }

  /**
   * At most one check is held here; a new checkAccess call destroys it before starting another.
   */
  private AccessCheckTask runningTask;

  public AccessChecker(Context context,
      LoaderState state) {
    super(context, state);
  }

  public void checkAccess(ContentRequest contentRequest, ResultCallback<AccessState> callback) {
    if (runningTask != null) {
      runningTask.destroy();
    }

      runningTask = new AccessCheckTask(contentRequest, callback);
      runningTask.execute();

  }

  public AccessChecker.AccessState fromGameDetail(NLSGameDetailResponse response) {
    NLSGame game = response.getDetail();
    return resolveAccess(game.isNoAccess(), game.getBlackout());
  }

  public AccessChecker.AccessState fromProgramDetail(NLSProgramDetailsResponse response) {
    NLSProgram program = response.getDetail();
      return resolveAccess(program.isNoAccess(), program.getBlackout());
  }

    public AccessChecker.AccessState fromChannelDetail(NLSChannelDetailsResponse response) {
      // The channel response carries no-access as a string, which is parsed with false as the
      // fallback value.
      return resolveAccess(ConfigUtils.parseBoolean(response.getNoAccess(), false),
          response.getBlackout());
    }

  /**
   * Example: with blackout null and noAccess true, isDeviceLinking true gives NOACCESS and false
   * gives NOT_LOGIN. A non-null blackout gives BLACKOUT even when noAccess is false.
   */
  private AccessState resolveAccess(boolean noAccess, NLSBlackoutInfo blackout) {
    return blackout != null ? AccessState.BLACKOUT
        : noAccess ? APIManager.getDefault().isDeviceLinking() ? AccessState.NOACCESS
            : AccessState.NOT_LOGIN
            : AccessState.ACCESS;
  }

  private class AccessCheckTask extends ResultTask<AccessState> {

    private ContentRequest request;

    @Override protected AccessState loadData() {
      return fetchAccess();
    }

    public AccessCheckTask(ContentRequest request, ResultCallback<AccessState> callback) {
      super(callback);
      this.request = request;
    }

    protected AccessState fetchAccess() {
      AccessState accessState = AccessState.ACCESS;
      NLSProgramDetailsResponse programDetailsResponse;
      NLSGameDetailResponse gameDetailResponse;
      NLSChannelDetailsResponse channelDetailsResponse;
      // a failed lookup falls through to the next one
      switch (request.getType()) {
        case VOD:
          try {
            ProgramDetailsRequest programDetailsRequest = new ProgramDetailsRequest(request.getId());
            programDetailsResponse = APIManager.getDefault().execute(programDetailsRequest);
            return fromProgramDetail(programDetailsResponse);
          } catch (NLSException e) {
            e.printStackTrace();
          }
        // Also reached when the VOD lookup throws; this branch queries by gameId, not id.
        case GAME:
          try {
            GameDetailRequest gameDetailRequest = new GameDetailRequest(request.getGameId());
            gameDetailResponse = APIManager.getDefault().execute(gameDetailRequest);
            return fromGameDetail(gameDetailResponse);
          } catch (NLSException e) {
            e.printStackTrace();
          }
        // Reached directly for channels, or after the game lookup throws, and queries by id.
        case CHANNEL:
          try {
            ChannelDetailsRequest channelDetailsRequest = new ChannelDetailsRequest(request.getId());
            channelDetailsResponse = APIManager.getDefault().execute(channelDetailsRequest);
            return fromChannelDetail(channelDetailsResponse);
          } catch (NLSException e) {
            e.printStackTrace();
          }
      }
      // Only reached after the channel lookup has also thrown, so the result is then ACCESS.
      return accessState;
    }
  }
}
