/*
 * Runs device-link and password-reset calls on background tasks and turns their responses into
 * localized messages for an AccountLinkListener. Each public method builds a task around
 * accountService and wraps the listener in a callback. The task catches NLSException and yields
 * null. The callback maps null to the connect-failed text, a successful response to a success
 * text, and any other response to a text looked up from a prefix and the response code. release
 * destroys whichever held tasks are still running.
 */
package com.garlavo.app.core.loader;

import android.content.Context;

import com.garlavo.app.core.helpers.LocalizedStrings;
import com.garlavo.app.core.injection.DeviceLinkService;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.services.NLSException;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSResetPasswordResponse;

public class AccountLinkLoader extends BaseLoader {

  public interface AccountLinkListener {
    void onStart();

    void onSuccess(String message);

    void onError(String message);
  }

  /**
   * Not assigned in this class; both tasks dereference it when they load.
   */
  DeviceLinkService accountService;

  private ResultTask<?> deviceLinkTask;

  private ResultTask<?> linkTask;

  private ResultTask<?> resetTask;

  /**
   * Passes a null context and a null loader state to the base.
   */
  protected AccountLinkLoader() {
    super(null, null);
  }

  /**
   * The field is overwritten without destroying an earlier task, so release only reaches the most
   * recent device-link task.
   */
  public void linkDevice(final Context context, String ticket, String deviceId,
      AccountLinkLoader.AccountLinkListener listener) {
    deviceLinkTask = new DeviceLinkTask(ticket, deviceId,
        new DeviceLinkCallback(context, listener));
    deviceLinkTask.execute();
  }

  /**
   * As with linkDevice, only the latest reset task is kept for release.
   */
  public void resetPassword(final Context context, final String email,
      AccountLinkLoader.AccountLinkListener listener) {
    resetTask = new ResetPasswordTask(email, new ResetPasswordCallback(context, listener));
    resetTask.execute();
  }

  @Override
  public void release() {
    super.release();

    // Finished tasks are skipped; only running ones are destroyed.
    if (deviceLinkTask != null && deviceLinkTask.isTaskRunning()) {
      deviceLinkTask.destroy();
    }

    if (linkTask != null && linkTask.isTaskRunning()) {
      linkTask.destroy();
    }
    if (resetTask != null && resetTask.isTaskRunning()) {
      resetTask.destroy();
    }
  }

  private class DeviceLinkCallback implements ResultCallback<NLSDeviceLinkResponse> {

    private Context context;

    private AccountLinkListener listener;

    private DeviceLinkCallback(Context context, AccountLinkListener listener) {
      this.context = context;
      this.listener = listener;
    }

    @Override public void onStart2(TaskState taskState) {
      if (null != listener) {
        listener.onStart();
      }
    }

    /**
     * A null response means the task caught an NLSException, so the connect-failed text is shown.
     * A failed response is localized from the devicelinking. prefix plus its code.
     */
    @Override public void onResult(NLSDeviceLinkResponse response, TaskState taskState) {
      if (null != listener) {
        if (response != null) {
          if (response.isSuccess()) {
            listener.onSuccess(ConfigManager.ConfigAccess.LocalizedText
                .getLocalized("nl.core.devicelinking.loginsuccess"));
          } else {
              String errorMessage = LocalizedStrings.getLocalized(
                  "devicelinking.", response.getCode()
              );
              listener.onError(errorMessage );
          }
        } else {
          notifyConnectFailed();
        }
      }
    }

    /**
     * A task-level failure gives the same message as a null response.
     */
    @Override public void onError(TaskState taskState) {
      notifyConnectFailed();
    }

    /**
     * Does nothing when no listener was supplied.
     */
    private void notifyConnectFailed() {
      if (null != listener) {
        listener.onError(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.connectfailed"));
      }
    }
  }

  private final class DeviceLinkTask extends ResultTask<NLSDeviceLinkResponse> {

    private String deviceId;

    private String ticket;

    @Override protected NLSDeviceLinkResponse loadData() {
      return requestDeviceLink();
    }

    public DeviceLinkTask(String ticket, String deviceId,
        ResultCallback<NLSDeviceLinkResponse> callback) {
      super(callback);

      this.deviceId = deviceId;
      this.ticket = ticket;
    }

    /**
     * An NLSException is printed and swallowed, leaving null for the callback to report as a
     * connection failure.
     */
    protected NLSDeviceLinkResponse requestDeviceLink() {
      NLSDeviceLinkResponse response = null;
      try {
        response = accountService.linkDevice(ticket, deviceId);
      } catch (NLSException e) {
        e.printStackTrace();
      }
      return response;
    }
  }

  private final class ResetPasswordTask extends ResultTask<NLSResetPasswordResponse> {

    private String email;

    @Override protected NLSResetPasswordResponse loadData() {
      return requestResetPassword();
    }

    public ResetPasswordTask(String email,
        ResultCallback<NLSResetPasswordResponse> callback) {
      super(callback);

      this.email = email;
    }

    /**
     * Follows the same null-on-NLSException rule as the device-link request.
     */
    protected NLSResetPasswordResponse requestResetPassword() {
      NLSResetPasswordResponse response = null;

      try {
        response = accountService.resetPassword(email);
      } catch (NLSException e) {
        e.printStackTrace();
      }

      return response;
    }
  }

  private class ResetPasswordCallback implements ResultCallback<NLSResetPasswordResponse> {

    private Context context;

    private AccountLinkListener listener;

    private ResetPasswordCallback(Context context, AccountLinkListener listener) {
      this.context = context;
      this.listener = listener;
    }

    @Override public void onStart2(TaskState taskState) {
      if (null != listener) {
        listener.onStart();
      }
    }

    /**
     * Same mapping as for device linking, using resetpassword keys for the success text and the
     * error codes.
     */
    @Override public void onResult(NLSResetPasswordResponse response, TaskState taskState) {
      if (null != listener) {
        if (response != null) {
          if (response.isSuccess()) {
            listener.onSuccess(ConfigManager.ConfigAccess.LocalizedText
                .getLocalized("nl.core.resetpassword.resetpasswordsent"));
          } else {
            String errorMessage = LocalizedStrings.getLocalized(
                "resetpassword.", response.getCode()
            );
            listener.onError(errorMessage);
          }
        } else {
          notifyConnectFailed();
        }
      }
    }

    @Override public void onError(TaskState taskState) {
      notifyConnectFailed();
    }

    private void notifyConnectFailed() {
      if (null != listener) {
        listener.onError(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.connectfailed"));
      }
    }
  }
}
