/*
 * Stand-in for a Cast receiver device on the local network (no network, no Play Services runtime): it
 * announces one media route to the MediaRouter stand-in; selecting that route opens a session
 * (a connected GoogleApiClient and the receiver's media channel), unselecting it ends the session.
 */
package castreceiver;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.HashMap;
import java.util.Map;

public class CastReceiverDevice {
    private static final Map<String, CastReceiverDevice> DEVICES = new HashMap<String, CastReceiverDevice>();

    private final String name;
    private final MediaRouter.RouteInfo route;
    private ReceiverApiClient apiClient;
    private ReceiverMediaPlayer mediaPlayer;

    private CastReceiverDevice(Context context, String name, String applicationId) {
        this.name = name;
        Bundle extras = new Bundle();
        extras.putString("deviceName", name);
        route = MediaRouter.getInstance(context).publishRoute("cast-receiver:" + name, name,
                CastMediaControlIntent.categoryForCast(applicationId), extras);
    }

    /** A receiver that runs the given Cast application is switched on and becomes reachable. */
    public static synchronized CastReceiverDevice switchOn(Context context, String name, String applicationId) {
        CastReceiverDevice device = new CastReceiverDevice(context, name, applicationId);
        DEVICES.put(device.route.getId(), device);
        return device;
    }

    /** The receiver behind a route, or null for a route that is not a receiver (the phone). */
    public static synchronized CastReceiverDevice forRoute(MediaRouter.RouteInfo route) {
        return route == null ? null : DEVICES.get(route.getId());
    }

    public void switchOff(Context context) {
        endSession();
        synchronized (CastReceiverDevice.class) {
            DEVICES.remove(route.getId());
        }
        MediaRouter.getInstance(context).removeRoute(route);
    }

    public String getName() {
        return name;
    }

    public MediaRouter.RouteInfo getRoute() {
        return route;
    }

    /** Opens a session with the receiver application; the client it returns is connected. */
    public ReceiverApiClient startSession() {
        if (apiClient == null || !apiClient.isConnected()) {
            apiClient = new ReceiverApiClient();
            apiClient.connect();
            mediaPlayer = new ReceiverMediaPlayer(apiClient);
        }
        return apiClient;
    }

    public ReceiverMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean hasSession() {
        return apiClient != null && apiClient.isConnected();
    }

    public void endSession() {
        if (mediaPlayer != null) {
            mediaPlayer.endSession();
        }
        apiClient = null;
        mediaPlayer = null;
    }
}
