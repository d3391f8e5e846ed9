/*
 * Stand-in for mediarouter-v7 (not served): MediaRouteDialogFactory, makes the route chooser and
 * route controller dialog fragments.
 */
package android.support.v7.app;

public class MediaRouteDialogFactory {
    private static final MediaRouteDialogFactory DEFAULT = new MediaRouteDialogFactory();

    public MediaRouteDialogFactory() {
    }

    public static MediaRouteDialogFactory getDefault() {
        return DEFAULT;
    }

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
