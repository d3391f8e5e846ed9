/*
 * Stand-in for the Cast Companion Library (not served): VideoCastConsumerImpl, the no-op base of the
 * callbacks VideoCastManager sends about the receiver connection, the application on it and its media.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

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
 * Unlike the library class, which extends BaseCastConsumerImpl and implements VideoCastConsumer,
 * this stub has no supertype, so a subclass of it cannot be passed where either of those types is
 * expected.
 */
public class VideoCastConsumerImpl {

    public VideoCastConsumerImpl() {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onConnectionFailed(ConnectionResult result) {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onDeviceSelected(CastDevice device) {
    }

    public void onReconnectionStatusChanged(int status) {
    }

    public void onUiVisibilityChanged(boolean visible) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationConnectionFailed(int errorCode) {
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onApplicationStopFailed(int errorCode) {
    }

    public void onVolumeChanged(double value, boolean isMute) {
    }

    public void onDataMessageReceived(String message) {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onMediaLoadResult(int statusCode) {
    }

    public void onMediaQueueOperationResult(int operationId, int statusCode) {
    }

    public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
    }

    public void onRemoteMediaPreloadStatusUpdated(MediaQueueItem item) {
    }

    public void onUpcomingPlayClicked(View view, MediaQueueItem upcomingItem) {
    }

    public void onUpcomingStopClicked(View view, MediaQueueItem upcomingItem) {
    }

    public void onTextTrackStyleChanged(TextTrackStyle style) {
    }

    public void onTextTrackEnabledChanged(boolean isEnabled) {
    }

    public void onTextTrackLocaleChanged(Locale locale) {
    }
}
