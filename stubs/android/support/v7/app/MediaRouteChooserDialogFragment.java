/*
 * Stand-in for mediarouter-v7 (not served): MediaRouteChooserDialogFragment, lists the routes that
 * match the selector and selects the one picked.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;

    public MediaRouteChooserDialogFragment() {
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        // Null becomes the empty selector, where the library's fragment throws
        // IllegalArgumentException.
        this.selector = selector == null ? MediaRouteSelector.EMPTY : selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getActivity());
        final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                routes.add(route);
            }
        }
        String[] names = new String[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        // Unsorted and never refreshed, unlike the library's chooser, which sorts routes by name
        // and follows route changes.
        return new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routes.get(which).select();
                        dismiss();
                    }
                })
                .create();
    }
}
