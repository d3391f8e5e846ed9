/*
 * Stand-in for the Cast receiver device: the answer of the receiver to one media channel request,
 * handed to the caller's ResultCallback at once (the stand-in answers synchronously).
 */
package castreceiver;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class ReceiverResult extends PendingResult<RemoteMediaPlayer.MediaChannelResult>
        implements RemoteMediaPlayer.MediaChannelResult {
    private final Status status;
    private final JSONObject customData;
    private boolean canceled;

    public ReceiverResult(int statusCode, String message, JSONObject customData) {
        this.status = new Status(statusCode, message);
        this.customData = customData;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public JSONObject getCustomData() {
        return customData;
    }

    @Override
    public RemoteMediaPlayer.MediaChannelResult await() {
        return this;
    }

    @Override
    public RemoteMediaPlayer.MediaChannelResult await(long time, TimeUnit unit) {
        return this;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(ResultCallback<? super RemoteMediaPlayer.MediaChannelResult> callback) {
        if (!canceled && callback != null) {
            callback.onResult(this);
        }
    }

    /**
     * The time and unit are ignored here: this stub's result is ready at once, so the library's
     * timeout case, where the callback gets a timed-out status, never arises.
     */
    @Override
    public void setResultCallback(ResultCallback<? super RemoteMediaPlayer.MediaChannelResult> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
