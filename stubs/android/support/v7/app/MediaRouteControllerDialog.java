/*
 * Stand-in for mediarouter-v7 (not served): MediaRouteControllerDialog, controls the selected route;
 * its disconnect button unselects the route.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.widget.Button;
import android.widget.LinearLayout;

public class MediaRouteControllerDialog extends Dialog {
    private final MediaRouter router;
    private final MediaRouter.RouteInfo route;
    private boolean volumeControlEnabled = true;

    public MediaRouteControllerDialog(Context context) {
        super(context);
        router = MediaRouter.getInstance(context);
        route = router.getSelectedRoute();
    }

    public MediaRouter.RouteInfo getRoute() {
        return route;
    }

    public boolean isVolumeControlEnabled() {
        return volumeControlEnabled;
    }

    public void setVolumeControlEnabled(boolean enable) {
        volumeControlEnabled = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(route.getName());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        Button disconnect = new Button(getContext());
        disconnect.setText("Disconnect");
        disconnect.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (route.isSelected()) {
                    router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                }
                dismiss();
            }
        });
        content.addView(disconnect);
        setContentView(onCreateMediaControlView(savedInstanceState, content));
    }

    /**
     * Gets the built layout and returns it as the content; the library's method takes only the
     * Bundle and by default returns null.
     */
    public android.view.View onCreateMediaControlView(Bundle savedInstanceState, LinearLayout content) {
        return content;
    }
}
