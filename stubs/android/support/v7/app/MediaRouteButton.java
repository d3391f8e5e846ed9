/*
 * Stand-in for mediarouter-v7 (not served): MediaRouteButton, opens the route chooser (no route
 * selected) or the route controller (a route selected) from the dialog factory.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View implements View.OnClickListener {
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector == null ? MediaRouteSelector.EMPTY : selector;
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }

    public boolean showDialog() {
        // the button may sit in a themed context: its activity is the one the context wraps
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        FragmentActivity activity = (FragmentActivity) context;
        MediaRouter.RouteInfo route = MediaRouter.getInstance(activity).getSelectedRoute();
        if (route.isDefault() || !route.matchesSelector(selector)) {
            MediaRouteChooserDialogFragment fragment = dialogFactory.onCreateChooserDialogFragment();
            fragment.setRouteSelector(selector);
            fragment.show(activity.getSupportFragmentManager(), "android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        } else {
            MediaRouteControllerDialogFragment fragment = dialogFactory.onCreateControllerDialogFragment();
            fragment.show(activity.getSupportFragmentManager(), "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        }
        return true;
    }
}
