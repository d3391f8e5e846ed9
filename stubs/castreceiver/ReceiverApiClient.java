/*
 * Stand-in for the Cast receiver device (no network, no Play Services runtime): the GoogleApiClient of a
 * session with the stand-in receiver. It is connected from the moment the route is selected until the
 * session ends. Built on the library's own "unsupported" client (every other call throws).
 */
package castreceiver;

public class ReceiverApiClient extends com.google.android.gms.common.api.internal.zaag {
    private boolean connected;

    public ReceiverApiClient() {
        super("Not available on the stand-in Cast receiver");
    }

    /**
     * Connects at once, while GoogleApiClient connects in the background.
     */
    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void reconnect() {
        connected = true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }
}
