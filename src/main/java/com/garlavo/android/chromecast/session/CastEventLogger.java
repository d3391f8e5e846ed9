/*
 * Traces the cast companion library's consumer callbacks. Each override writes one log line,
 * naming the callback and its arguments under a shared tag, and then passes the same arguments
 * unchanged to the inherited VideoCastConsumerImpl method, so behavior stays whatever the base
 * class does. Because it is a subclass, an instance can be used anywhere a VideoCastConsumerImpl
 * is expected. No state is kept between calls, since the only field is the constant tag.
 */
package com.garlavo.android.chromecast.session;

import android.support.v7.media.MediaRouter;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.Locale;

/**
 * Logs every cast callback and then passes it on to the default implementation.
 */
public class CastEventLogger extends com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl {

    /**
     * Computed once when the class loads and shared by every message below, so all lines from this
     * logger can be filtered by the one tag.
     */
    private static final String TAG = com.garlavo.android.chromecast.util.CastLog.tagFor(CastEventLogger.class);

    @Override
    public void onApplicationConnectionFailed(int errorCode) {
        // The message names the callback onApplicationConnectFailed rather than the method name,
        // so a log search for the method name will not find this line.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationConnectFailed.  errorCode: " + errorCode);
        // In each override logging comes before the super call, so the entry is already on record
        // if the inherited handler throws.
        super.onApplicationConnectionFailed(errorCode);
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        // String concatenation prints a null appMetadata or sessionId as the text null instead of
        // throwing, so this line is still written.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationConnected.  appMetadata: " + appMetadata + ", sessionId: " + sessionId+", wasLaunched: " + wasLaunched);
        super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
    }

    @Override
    public void onApplicationStatusChanged(String appStatus) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationStatusChanged.  appStatus: " + appStatus);
        super.onApplicationStatusChanged(appStatus);
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationDisconnected.  errorCode: " + errorCode);
        super.onApplicationDisconnected(errorCode);
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onRemoteMediaPlayerMetadataUpdated.");
        super.onRemoteMediaPlayerMetadataUpdated();
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onRemoteMediaPlayerStatusUpdated.");
        super.onRemoteMediaPlayerStatusUpdated();
    }

    @Override
    public void onVolumeChanged(double volume, boolean isMute) {
        // The volume is labelled value and uses Java's default double formatting, so 0.5 prints as
        // 0.5 and a full volume of 1 prints as 1.0.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onVolumeChanged. value:" + volume + ", isMute: " + isMute);
        super.onVolumeChanged(volume, isMute);
    }

    @Override
    public void onApplicationStopFailed(int errorCode) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationStopFailed. errorCode:" + errorCode);
        super.onApplicationStopFailed(errorCode);
    }

    @Override
    public void onDataMessageReceived(String message) {
        // The whole message goes into the log unshortened, so a large payload gives an equally
        // long log line.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onDataMessageReceived. message: " + message);
        super.onDataMessageReceived(message);
    }

    @Override
    public void onConnected() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnected.");
        super.onConnected();
    }

    @Override
    public void onDisconnected() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onDisconnected.");
        super.onDisconnected();
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onCastDeviceDetected. info: " + info);
        super.onCastDeviceDetected(info);
    }

    @Override
    public void onCastAvailabilityChanged(boolean available) {
        // The flag is logged under the label castPresent rather than available.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onCastAvailabilityChanged. castPresent: " + available);
        super.onCastAvailabilityChanged(available);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The cause is logged as its raw integer code, with no translation to a name.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnectionSuspended. cause: " + cause);
        super.onConnectionSuspended(cause);
    }

    @Override
    public void onConnectivityRecovered() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnectivityRecovered.");
        super.onConnectivityRecovered();
    }

    @Override
    public void onFailed(int reasonResId, int statusCode) {
        // Both values are logged as raw integers. The resource id is not resolved to its string,
        // so the log shows the number rather than the reason text.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onFailed. resourceId: " + reasonResId + ", statusCode: " + statusCode);
        super.onFailed(reasonResId, statusCode);
    }

    @Override
    public void onTextTrackStyleChanged(TextTrackStyle textTrackStyle) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onTextTrackStyleChanged. style: " + textTrackStyle);
        super.onTextTrackStyleChanged(textTrackStyle);
    }

    @Override
    public void onTextTrackEnabledChanged(boolean enabled) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onTextTrackEnabledChanged. isEnabled: " + enabled);
        super.onTextTrackEnabledChanged(enabled);
    }

    @Override
    public void onTextTrackLocaleChanged(Locale locale) {
        // The locale prints through Locale.toString, so for example Locale.US appears as en_US.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onTextTrackLocaleChanged. locale: " + locale);
        super.onTextTrackLocaleChanged(locale);
    }

    @Override
    public void onMediaLoadResult(int statusCode) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onMediaLoadResult. statusCode: " + statusCode);
        super.onMediaLoadResult(statusCode);
    }

    @Override
    public void onMediaQueueOperationResult(int what, int extra) {
        // The log text calls this onMediaQueueLoadResult and labels what as operationId and extra
        // as statusCode. Search the log by those labels, not by the parameter names.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onMediaQueueLoadResult. operationId: " + what + ", statusCode:" + extra);
        super.onMediaQueueOperationResult(what, extra);
    }

    @Override
    public void onMediaQueueUpdated(List<MediaQueueItem> mediaQueue, MediaQueueItem currentItem, int refPos, boolean shuffle) {
        // refPos is printed under the label repeatMode. The queue prints through List.toString,
        // which shows each item's own text inside brackets, so a long queue yields one very long
        // line.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onMediaQueueUpdated. queueItems: " + mediaQueue + ", item: " + currentItem + ", repeatMode: " + refPos + ", shuffle: " + shuffle);
        super.onMediaQueueUpdated(mediaQueue, currentItem, refPos, shuffle);
    }

    @Override
    public void onRemoteMediaPreloadStatusUpdated(MediaQueueItem item) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onRemoteMediaPreloadStatusUpdated. item: " + item);
        super.onRemoteMediaPreloadStatusUpdated(item);
    }

    @Override
    public void onUpcomingPlayClicked(View v, MediaQueueItem mediaQueueItem) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onUpcomingPlayClicked. view: " + v + ", item: " + mediaQueueItem);
        super.onUpcomingPlayClicked(v, mediaQueueItem);
    }

    @Override
    public void onUpcomingStopClicked(View v, MediaQueueItem upcomingItem) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onUpcomingStopClicked. view: " + v + ", upcomingItem: " + upcomingItem);
        super.onUpcomingStopClicked(v, upcomingItem);
    }

    @Override
    public void onUiVisibilityChanged(boolean visible) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onUiVisibilityChanged. visible: " + visible);
        super.onUiVisibilityChanged(visible);
    }

    @Override
    public void onReconnectionStatusChanged(int status) {
        // The status is logged as its raw integer.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onReconnectionStatusChanged. status: " + status);
        super.onReconnectionStatusChanged(status);
    }

    @Override
    public void onDeviceSelected(CastDevice device) {
        // A null device prints as the text null, because concatenation never calls methods on a
        // null operand.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onDeviceSelected. device: " + device);
        super.onDeviceSelected(device);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnectionFailed. result: " + result);
        super.onConnectionFailed(result);
    }
}
