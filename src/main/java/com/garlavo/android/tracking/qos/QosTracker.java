/*
 * Turns app and page events into parameter maps, runs them through the script module evaluated
 * from js/qos.js, and posts the script's output to the configured server. Builder fills
 * QosSettings and the base event params that every script call starts from. setParams adds common
 * parameters and then either sends the event straight to the script or, for page events, records
 * open pages in a PageStack so that stop events carry a view duration. start and stop toggle the
 * session-reset flag, resume or pause the heartbeat timer, and replay start or stop events for the
 * pages that are open.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.base.AbstractTracker;
import com.garlavo.android.tracking.core.base.PlaybackTracker.PlaybackTrackerBase;
import com.garlavo.android.tracking.core.base.TrackLog;
import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.core.params.event.PageTrack;
import com.garlavo.android.tracking.core.params.event.TrackEvent;
import com.garlavo.android.tracking.js.ScriptTracker;
import com.garlavo.android.tracking.qos.PageStack.PageEntry;
import com.garlavo.android.tracking.qos.PeriodicTimer.TickListener;
import com.garlavo.android.tracking.qos.TrackingHelper.TrackerLogger;

import java.util.Map;

public class QosTracker extends AbstractTracker implements TickListener
{

    public static class Builder extends AbstractTracker.Builder
    {

        private QosSettings settings = new QosSettings();

        public Builder(Context context) {
            super(context);
        }

        /**
         * Set event info update interval
         * @param millis long
         */
        public Builder setUpdateInterval(long millis) {
            // The settings keep milliseconds for the timer, while the event param gets seconds
            // only above 1000, so 60000 becomes 60, but 1000 or less is passed unchanged and 500
            // stays 500.
            settings.setUpdateInterval(millis);

            int divider = millis > 1000
                    ? 1000
                    : 1;

            params.put("updateInterval", millis / divider);

            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            settings.setServerUrl(serverUrl);

            return this;
        }

        public Builder setSiteId(String siteId) {
            params.put("siteID", siteId);

            return this;
        }

        public Builder setProductId(String productId) {
            params.put("productID", productId);

            return this;
        }

        public QosTracker build() {
            // An empty server URL or a non-positive interval is only logged and the tracker is
            // still built; the builder's own params map, not a copy, becomes the base event.
            if (TextUtils.isEmpty(settings.getServerUrl())) {
                TrackLog.error("QoS", "qos server is NULL!");
            }

            if (settings.getUpdateInterval() <= 0) {
                TrackLog.error("QoS", "qos track interval is 0!");
            }

            settings.setEvent(params);

            return new QosTracker(this);
        }

    }

    private final Context context;

    private final QosSettings settings;

    /**
     * isEnabled is true only while this is non-null, and both reads of it lock on this tracker.
     */
    private ScriptTracker jsTracker;

    private final PeriodicTimer heartbeat;

    private final PageStack pageStack;

    private QosTracker(Builder builder) {
        settings = builder.settings;

        context = builder.appContext;

        // Clears any stored session id for this context before the first event is built.
        TrackingHelper.clearSessionId(context);

        jsTracker = evaluateScript(context, "js/qos.js");

        heartbeat = new PeriodicTimer(this, settings.getUpdateInterval());

        pageStack = new PageStack();

        // Record the first launch event
        if (TrackingHelper.markFirstLaunch(context)) {
            // Runs inside the constructor, so the first-launch event gets common params and goes
            // through the script before start is ever called.
            setParams(new TrackEvent("APP", null, "FIRSTLAUNCH"));
        }
    }

    @Override
    public void start() {
        // Clears the session-reset flag, starts a new START event for each page paused by the last
        // stop, then starts the heartbeat.
        TrackingHelper.updateSessionReset(getContext(), false);

        updatePages(pageStack, "START");

        heartbeat.start();
    }

    @Override
    public void stop() {
        // Pauses the heartbeat before the APP STOP event is sent, then sends a STOP with its
        // duration for every page that is still open.
        TrackingHelper.updateSessionReset(getContext(), true);

        heartbeat.pause();

        TrackingManager.getInstance().track(new TrackEvent("APP", null, "STOP"));

        updatePages(pageStack, "STOP");
    }

    @Override
    public void onTick(int tick) {
        TrackingManager.getInstance().track(new TrackEvent("APP", null, "HEARTBEAT"));
    }

    @Override
    public void setParams(TrackingParams params) {
        // Common params are added to the passed object itself; page events flagged ignorePage skip
        // the stack and go straight to the script, like every non-page event.
        if (params == null) {
            return;
        }

        TrackingHelper.addCommonParams(context, params);

        if (params.get("ignorePage") != null
                || !params.isValueEqual("_trackType", "PAGE")) {
            sendToJs(params);
        } else {
            trackPage(params);
        }
    }

    @Override
    protected PlaybackTrackerBase createMediaTracker() {
        return QosListenerFactory.create(this);
    }

    @Override
    public String getName() {
        return "nl.lib.tracker.qos";
    }

    public Context getContext() {
        return context;
    }

    public QosSettings getSettings() {
        return settings;
    }

    @Override
    public synchronized boolean isEnabled() {
        boolean enabled = jsTracker != null;

        return enabled;
    }

    /**
     * Builder params go in first so that an event key overrides the default, so a base siteID=s1
     * with an event siteID=s2 sends s2; only the script call holds this tracker's lock, and
     * logTrack decides from the output and input whether anything is posted.
     */
    private void sendToJs(TrackingParams track) {
        TrackingParams event = new TrackingParams();
        event.putAll(settings.getEvent());
        event.putAll(track);

        Map<String, String> out = null;

        synchronized (this) {
            if (jsTracker != null) {
                out = jsTracker.track(event.toMap());
            }
        }

        if (TrackerLogger.logTrack(out, event.toMap())) {
            QosHttpClient.send(settings.getServerUrl(), out);
        }
    }

    /**
     * A START adds the page only if its name is not already open but always forwards the event. A
     * STOP forwards only for an open, unpaused page and removes a paused one silently, because
     * stop already reported it. A pageName that is missing or not a String drops the event.
     */
    private void trackPage(TrackingParams track) {
        Object value = track.get("pageName");

        if (value != null && (value instanceof String)) {
            String pageName = (String) value;

            if (track.isValueEqual("_trackAction", "START")) {
                pageStack.add(new PageEntry(pageName, track.getString("_trackCategory")));

                sendToJs(track);
            } else if (track.isValueEqual("_trackAction", "STOP")) {
                PageEntry page = pageStack.removeByName(pageName);

                if (page != null && !page.isPaused()) {
                    // Seconds since the entry was created, which includes any time it spent
                    // paused.
                    track.put("_pageViewDuration", page.getDurationSeconds());

                    sendToJs(track);
                }
            }
        }
    }

    /**
     * Replayed events leave the stack as it is, and the paused flag keeps a page from being
     * started or stopped twice in a row.
     */
    private void updatePages(PageStack pageStack, String action) {
        PageEntry page;
        PageTrack trackPage;

        if ("START".equals(action)) {
            for (int i = 0; i < pageStack.size(); i++) {
                page = pageStack.get(i);

                if (page.isPaused()) {
                    page.setPaused(false);

                    trackPage = PageTrack.create(page.category, "START", page.name);
                    // Makes setParams pass this event straight to the script
                    trackPage.put("ignorePage", true);

                    TrackingManager.getInstance().track(trackPage);
                }
            }
        } else if ("STOP".equals(action)) {
            // Stops run from the newest open page to the oldest.
            for (int i = pageStack.size() - 1 ; i >= 0 ; i--) {
                page = pageStack.get(i);

                if (!page.isPaused()) {
                    page.setPaused(true);

                    trackPage = PageTrack.create(page.category, "STOP", page.name);
                    trackPage.put("_pageViewDuration", page.getDurationSeconds());
                    // Makes setParams pass this event straight to the script
                    trackPage.put("ignorePage", true);

                    TrackingManager.getInstance().track(trackPage);
                }
            }
        }
    }
}
