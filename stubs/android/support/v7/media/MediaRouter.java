/*
 * Stand-in for mediarouter-v7 (not served): MediaRouter keeps the routes this device can reach, the
 * selected one, and tells its callbacks when routes come and go or get (un)selected. Routes are
 * published by a device stand-in through publishRoute/removeRoute (stand-in only; the library finds
 * them through route providers).
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
    private final List<CallbackRecord> callbacks = new ArrayList<CallbackRecord>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", null, new Bundle());
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * The context is ignored; the library throws for a null context and for calls off the main
     * thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<RouteInfo>(routes));
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        for (CallbackRecord record : callbacks) {
            if (record.callback == callback) {
                record.selector = selector;
                return;
            }
        }
        callbacks.add(new CallbackRecord(selector, callback));
    }

    public void removeCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).callback == callback) {
                callbacks.remove(i);
            }
        }
    }

    public void selectRoute(RouteInfo route) {
        // Null is ignored, where the library throws IllegalArgumentException.
        if (route == null || !routes.contains(route) || route == selectedRoute) {
            return;
        }
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        // Leaving the default route sends no unselect callback; the library reports the previous
        // route's unselect whichever it was.
        if (old != defaultRoute) {
            for (CallbackRecord record : snapshot(old)) {
                record.callback.onRouteUnselected(this, old, UNSELECT_REASON_ROUTE_CHANGED);
            }
        }
        // Callbacks run synchronously inside this call; the library posts them to run later on the
        // main thread.
        for (CallbackRecord record : snapshot(route)) {
            record.callback.onRouteSelected(this, route);
        }
    }

    public void unselect(int reason) {
        if (selectedRoute != defaultRoute) {
            RouteInfo old = selectedRoute;
            selectedRoute = defaultRoute;
            for (CallbackRecord record : snapshot(old)) {
                record.callback.onRouteUnselected(this, old, reason);
            }
        }
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : routes) {
            // The default route never counts, whatever the flags; the library skips it only under
            // AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE.
            if (route != defaultRoute && route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    /** Stand-in only: a device stand-in announces its route. */
    public RouteInfo publishRoute(String id, String name, String category, Bundle extras) {
        RouteInfo route = new RouteInfo(this, id, name, category, extras == null ? new Bundle() : extras);
        routes.add(route);
        for (CallbackRecord record : snapshot(route)) {
            record.callback.onRouteAdded(this, route);
        }
        return route;
    }

    /** Stand-in only: a device stand-in goes away. */
    public void removeRoute(RouteInfo route) {
        if (route == selectedRoute) {
            unselect(UNSELECT_REASON_DISCONNECTED);
        }
        if (routes.remove(route)) {
            for (CallbackRecord record : snapshot(route)) {
                record.callback.onRouteRemoved(this, route);
            }
        }
    }

    private List<CallbackRecord> snapshot(RouteInfo route) {
        List<CallbackRecord> result = new ArrayList<CallbackRecord>();
        for (CallbackRecord record : callbacks) {
            if (route.matchesSelector(record.selector)) {
                result.add(record);
            }
        }
        return result;
    }

    private static final class CallbackRecord {
        MediaRouteSelector selector;
        final Callback callback;

        CallbackRecord(MediaRouteSelector selector, Callback callback) {
            this.selector = selector;
            this.callback = callback;
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String id;
        private final String name;
        private final String category;
        private final Bundle extras;

        RouteInfo(MediaRouter router, String id, String name, String category, Bundle extras) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.category = category;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean isSelected() {
            return this == router.selectedRoute;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            // A null or empty selector matches every route here; in the library an empty selector
            // matches none and null throws IllegalArgumentException.
            return selector == null || selector.isEmpty() || (category != null && selector.getControlCategories().contains(category));
        }

        public void select() {
            router.selectRoute(this);
        }

        @Override
        public String toString() {
            return "RouteInfo{id=" + id + ", name=" + name + "}";
        }
    }

    public static abstract class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
            onRouteUnselected(router, route);
        }
    }
}
