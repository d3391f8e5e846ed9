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
public class CastEventLogger extends com.google.android.libraries.cast.companionlibrary.cast.a.d_2 {

    /**
     * One tag shared by every log line below, so all cast callbacks can be filtered together in
     * the log output.
     */
    private static final String TAG = com.garlavo.android.chromecast.util.CastLog.tagFor(CastEventLogger.class);

    /**
     * Each override logs first and then calls the superclass with the same arguments, so the entry
     * is written even if the superclass call throws.
     */
    @Override
    public void d(int errorCode) {
        // The error code is logged as a raw integer; no mapping to a message happens here.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationConnectFailed.  errorCode: " + errorCode);
        super.d(errorCode);
    }

    @Override
    public void a(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        // Session id and launch flag are logged together, so one line shows both whether a session
        // was joined and which one.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationConnected.  appMetadata: " + appMetadata + ", sessionId: " + sessionId+", wasLaunched: " + wasLaunched);
        super.a(appMetadata, sessionId, wasLaunched);
    }

    @Override
    public void a(String appStatus) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationStatusChanged.  appStatus: " + appStatus);
        super.a(appStatus);
    }

    @Override
    public void f(int errorCode) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationDisconnected.  errorCode: " + errorCode);
        super.f(errorCode);
    }

    @Override
    public void d() {
        // Only the fact of the update is logged; this callback carries no payload to print.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onRemoteMediaPlayerMetadataUpdated.");
        super.d();
    }

    @Override
    public void e() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onRemoteMediaPlayerStatusUpdated.");
        super.e();
    }

    /**
     * Volume and mute are logged together because they arrive in one call and can change
     * independently.
     */
    @Override
    public void a(double volume, boolean isMute) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onVolumeChanged. value:" + volume + ", isMute: " + isMute);
        super.a(volume, isMute);
    }

    @Override
    public void e(int errorCode) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onApplicationStopFailed. errorCode:" + errorCode);
        super.e(errorCode);
    }

    @Override
    public void b(String message) {
        // The whole message is concatenated into the log, so a long data message produces a long
        // log line.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onDataMessageReceived. message: " + message);
        super.b(message);
    }

    @Override
    public void a() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnected.");
        super.a();
    }

    @Override
    public void b() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onDisconnected.");
        super.b();
    }

    @Override
    public void a(MediaRouter.RouteInfo info) {
        // The route is logged through its own string form; a null route prints as "null" rather
        // than failing.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onCastDeviceDetected. info: " + info);
        super.a(info);
    }

    @Override
    public void a(boolean available) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onCastAvailabilityChanged. castPresent: " + available);
        super.a(available);
    }

    @Override
    public void a(int cause) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnectionSuspended. cause: " + cause);
        super.a(cause);
    }

    @Override
    public void c() {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnectivityRecovered.");
        super.c();
    }

    /**
     * The first value is a resource id, not text, so the log shows the number rather than the
     * resolved message.
     */
    @Override
    public void a(int reasonResId, int statusCode) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onFailed. resourceId: " + reasonResId + ", statusCode: " + statusCode);
        super.a(reasonResId, statusCode);
    }

    @Override
    public void a(TextTrackStyle textTrackStyle) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onTextTrackStyleChanged. style: " + textTrackStyle);
        super.a(textTrackStyle);
    }

    @Override
    public void c(boolean enabled) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onTextTrackEnabledChanged. isEnabled: " + enabled);
        super.c(enabled);
    }

    @Override
    public void a(Locale locale) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onTextTrackLocaleChanged. locale: " + locale);
        super.a(locale);
    }

    @Override
    public void g(int statusCode) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onMediaLoadResult. statusCode: " + statusCode);
        super.g(statusCode);
    }

    @Override
    public void b(int what, int extra) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onMediaQueueLoadResult. operationId: " + what + ", statusCode:" + extra);
        super.b(what, extra);
    }

    @Override
    public void a(List<MediaQueueItem> mediaQueue, MediaQueueItem currentItem, int refPos, boolean shuffle) {
        // The whole queue list is concatenated, so the line grows with the number of queue items.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onMediaQueueUpdated. queueItems: " + mediaQueue + ", item: " + currentItem + ", repeatMode: " + refPos + ", shuffle: " + shuffle);
        super.a(mediaQueue, currentItem, refPos, shuffle);
    }

    @Override
    public void a(MediaQueueItem item) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onRemoteMediaPreloadStatusUpdated. item: " + item);
        super.a(item);
    }

    @Override
    public void a(View v, MediaQueueItem mediaQueueItem) {
        // View and item are both logged so it is clear which upcoming entry was clicked.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onUpcomingPlayClicked. view: " + v + ", item: " + mediaQueueItem);
        super.a(v, mediaQueueItem);
    }

    @Override
    public void b(View v, MediaQueueItem upcomingItem) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onUpcomingStopClicked. view: " + v + ", upcomingItem: " + upcomingItem);
        super.b(v, upcomingItem);
    }

    @Override
    public void b(boolean visible) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onUiVisibilityChanged. visible: " + visible);
        super.b(visible);
    }

    @Override
    public void c(int status) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onReconnectionStatusChanged. status: " + status);
        super.c(status);
    }

    @Override
    public void a(CastDevice device) {
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onDeviceSelected. device: " + device);
        super.a(device);
    }

    @Override
    public void a(ConnectionResult result) {
        // The result is logged through its string form before the superclass handles the failure.
        com.garlavo.android.chromecast.util.CastLog.log(TAG, "onConnectionFailed. result: " + result);
        super.a(result);
    }
}
