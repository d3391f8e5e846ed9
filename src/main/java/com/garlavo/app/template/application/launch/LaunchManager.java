/*
 * Runs the app's startup sequence in the background and reruns it when the app returns to the
 * foreground or on a timer. startLaunch and stopLaunch set and clear request bits in launchFlags,
 * and the single LaunchJob lives only while some bit remains set. LaunchJob loads the
 * configuration feed, the optional localization and the menu through executor sub-jobs, applies
 * each result and reports stages to progress listeners. When it finishes it reports the result to
 * the completed listeners and schedules the next run. Lifecycle callbacks and deferredLaunch
 * decide when to start again, using lastLaunchTime, needsRelaunch and inForeground.
 */
package com.garlavo.app.template.application.launch;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.DeviceInfoManager;
import com.garlavo.app.core.push.NotificationManager;
import com.garlavo.app.core.service.bean.V5League;
import com.garlavo.app.core.service.bean.V5LeagueTeam;
import com.garlavo.app.core.service.bean.V5SportsLeagues;
import com.garlavo.app.core.util.ActivityLifecycleCounter;
import com.garlavo.common.http.CacheHttpClient;
import com.garlavo.common.http.HttpRequest2;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.error.CommonException;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.config.ParseErrors;
import com.garlavo.engine.application.config.ResourceErrors;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.engine.application.config.json.MenuLoader;
import com.garlavo.engine.application.config2.CacheManager;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.ContentManager;
import com.garlavo.engine.application.lifecycle.ActivityLifecycle;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.services.NLSException;
import com.garlavo.job.Job;
import com.garlavo.job.JobExecutor;
import com.garlavo.asyncload.LoadError;
import com.garlavo.security.util.EncryptedStringDecoder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LaunchManager extends BaseApplicationManager {

    /**
     * Minimum uptime, in milliseconds, between the last successful launch and a foreground return
     * before that return forces a relaunch; 60000 is one minute.
     */
    private static final long RESUME_TIMEOUT_MS = Long.parseLong("60000");

    /**
     * Delay before deferredLaunch runs after each finished launch; 3600000 ms is one hour.
     */
    private static final long REFRESH_INTERVAL_MS = Long.parseLong("3600000");

    /**
     * Bit set of outstanding launch requests, read and written only under flagLock; the running
     * job is destroyed once it drops to 0.
     */
    private int launchFlags;
    /**
     * Uptime of the last recordStopTime call; 0 until that is first called, which keeps
     * isLaunchDue true.
     */
    private long lastStopTime;
    /**
     * Uptime of the last launch that finished with result 0; the resume callback measures elapsed
     * time from here.
     */
    private long lastLaunchTime;
    private LaunchJob launchJob;
    /**
     * Set when deferredLaunch fires while the app is in the background, so the next first resume
     * forces a launch; startLaunch clears it.
     */
    private boolean needsRelaunch;
    /**
     * Tracks whether any activity is resumed, as reported by the lifecycle counter; deferredLaunch
     * reads it to decide between launching now and deferring.
     */
    private boolean inForeground;

    private final Object flagLock = new Object();

    /**
     * Looks the manager up in the module registry under its key and casts it, so it must be
     * registered there as a LaunchManager.
     */
    public static LaunchManager getInstance() {
        return (LaunchManager) AppModule.ModuleRegistry.get("lib.manager.launch");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
        // Hooks the first-resume and last-stop callbacks that drive relaunches; without this only
        // explicit startLaunch calls would run the sequence.
        ActivityLifecycle.register(application, activityCallbacks);
    }

    /**
     * True while the cache manager has not been started, which happens only after a successful
     * launch, or while no stop time has been recorded.
     */
    public boolean isLaunchDue() {
        return !CacheManager.getInstance().isStarted() || lastStopTime == 0;
    }

    /**
     * Uses uptime, the same clock as lastLaunchTime, so the two can be compared.
     */
    public void recordStopTime() {
        lastStopTime = SystemClock.uptimeMillis();
    }

    /**
     * Must run on the main thread; ORs options into the request bits and either reports the
     * running job's stage or starts a new job and returns STATE_PENDING (-1).
     */
    public int startLaunch(int options) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("startLaunchApplication can only be called in main thread.");
        }

        // Any explicit start satisfies a pending deferred relaunch, so the flag is cleared before
        // anything else.
        needsRelaunch = false;

        // Bit 1 drops every previously requested launch first.
        if ((options & 1) != 0) {
            stopLaunch(0);
        }

        // Bits accumulate: a start with 2 followed by a start with 4 leaves 6, and the job then
        // survives until both bits are cleared.
        synchronized (flagLock) {
            launchFlags = launchFlags | options;
        }

        // Reads the stage under the progressListeners lock because notifyProgressListeners writes
        // it under that same lock from the worker.
        if (launchJob != null) {
            synchronized (progressListeners) {
                return launchJob.getStage();
            }
        } else {
            launchJob = new LaunchJob();
            launchJob.execute();
            return STATE_PENDING;
        }
    }

    /**
     * Main-thread only. A nonzero options clears just those bits, while 0 clears every bit.
     * Example: flags 6, stopLaunch(2) leaves 4 and the job keeps running, whereas stopLaunch(0)
     * leaves 0 and destroys it.
     */
    public void stopLaunch(final int options) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("stopLaunchApplication can only be called in main thread.");
        }

        synchronized (flagLock) {
            launchFlags = launchFlags & (options != 0 ? ~options : 0);
        }

        // Cancels any scheduled periodic relaunch on every call, even when other request bits
        // remain.
        getHandler().removeCallbacks(deferredLaunch);

        // Tears the job down only when no requester is left; a later startLaunch then creates a
        // fresh LaunchJob.
        if (getLaunchFlags() == 0 && launchJob != null) {
            launchJob.destroy();
            launchJob = null;
        }
    }

    public int getLaunchFlags() {
        synchronized (flagLock) {
            return launchFlags;
        }
    }

    /**
     * Main-thread only; null is ignored. Listeners are kept in insertion order and a listener
     * added twice is stored once.
     */
    public void registerProgressListener(final OnLaunchProgressChangedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("registerOnLaunchProgressChangedListener can only be called in main thread.");
        }

        // Locked because the launch worker snapshots this set and ListenerJob checks membership
        // from other threads.
        synchronized (progressListeners) {
            if (listener != null) {
                progressListeners.add(listener);
            }
        }
    }

    /**
     * Main-thread only; removal also stops a listener that was snapshotted but has not yet been
     * run, because ListenerJob rechecks membership.
     */
    public void unregisterProgressListener(final OnLaunchProgressChangedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("unregisterOnLaunchProgressChangedListener can only be called in main thread.");
        }

        if (listener != null) {
            synchronized (progressListeners) {
                progressListeners.remove(listener);
            }
        }
    }

    /**
     * Runs on the launch worker. It records the new stage and runs each snapshotted listener in
     * turn through one reused ProgressNotifyJob, then tells the caller whether the launch may
     * continue.
     */
    private boolean notifyProgressListeners(final LaunchJob job, final JobExecutor executor, final int stage) {
        Object[] listeners = null;
        boolean started = false;
        boolean succeeded = false;

        // Snapshotting under the lock lets listeners be registered or removed while notification
        // is in progress without affecting this loop.
        synchronized (progressListeners) {
            if (progressListeners.size() > 0) {
                listeners = progressListeners.toArray();
            }

            // Setting the stage inside the same lock keeps startLaunch from reading it halfway
            // through a snapshot.
            job.setStage(stage);
        }

        if (listeners != null) {
            // One job instance serves every listener; setListener swaps the target before each
            // synchronous execute.
            final ProgressNotifyJob notifyJob = new ProgressNotifyJob(progressListeners, stage);

            for (Object listener : listeners) {
                started = true;
                notifyJob.setListener((OnLaunchProgressChangedListener) listener);
                executor.execute(notifyJob);

                // ListenerJob sets state -1 before calling a listener that is still registered, so
                // any such listener counts as success; if every snapshotted listener was removed
                // first, none reaches -1 and the result is false.
                succeeded = succeeded || notifyJob.getState() == -1;
            }
        }

        // Goes on when no listener ran or at least one of them succeeded.
        return !started || succeeded;
    }

    /**
     * Main-thread only, and the set is not locked; notifyFinished iterates a copy, so listeners
     * may remove themselves from inside their callback.
     */
    public void registerCompletedListener(final OnLaunchCompletedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("registerOnLaunchCompletedListener can only be called in main thread.");
        }

        if (listener != null) {
            completedListeners.add(listener);
        }
    }

    public void unregisterCompletedListener(final OnLaunchCompletedListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("unregisterOnLaunchCompletedListener can only be called in main thread.");
        }

        if (listener != null) {
            completedListeners.remove(listener);
        }
    }

    /**
     * Counts activity starts and resumes so that only the first resume and the last stop of the
     * whole app reach this code.
     */
    private final ActivityLifecycleCounter activityCallbacks = new ActivityLifecycleCounter() {

        @Override
        public void onFirstResume(Activity activity) {
            inForeground = true;

            // Resume relaunches happen only after some launch has succeeded, because only
            // notifyFinished with result 0 starts the cache manager.
            if (CacheManager.getInstance().isStarted()) {
                boolean force = needsRelaunch;

                if (!force) {
                    // Example: last launch at uptime 100000 and resume at 130000 gives 30000,
                    // below 60000, so no relaunch; a resume at 170000 gives 70000 and launches
                    // with bit 2.
                    long elapsed = SystemClock.uptimeMillis() - lastLaunchTime;

                    if (RESUME_TIMEOUT_MS > -1) {
                        force = elapsed >= RESUME_TIMEOUT_MS;
                    }
                }

                if (force) {
                    startLaunch(2);
                }
            }
        }

        @Override
        public void onLastStop(Activity activity) {
            inForeground = false;
            stopLaunch(3);
        }
    };

    /**
     * Posted one hour after each finished launch; refreshes immediately in the foreground,
     * otherwise leaves needsRelaunch for onFirstResume to act on.
     */
    private final Runnable deferredLaunch = new Runnable() {

        @Override
        public void run() {
            if (inForeground) {
                needsRelaunch = false;
                startLaunch(2);
            } else {
                needsRelaunch = true;
            }
        }
    };

    /**
     * Calls a progress listener for a fixed stage, passing itself as the parent job to createJob.
     */
    private static class ProgressNotifyJob extends ListenerJob<OnLaunchProgressChangedListener> {

        private final int stage;

        public ProgressNotifyJob(Set<OnLaunchProgressChangedListener> listeners, int stage) {
            super(listeners);
            this.stage = stage;
        }

        /**
         * The listener's returned job state becomes this job's state for the executor.
         */
        protected Job.JobState startListener(OnLaunchProgressChangedListener listener) {
            return listener.createJob(this, stage);
        }

        @Override
        protected Job.JobState runListener(OnLaunchProgressChangedListener listener) {
            return startListener(listener);
        }
    }

    /**
     * Base for jobs that call one listener at a time. The listener field is swapped by setListener
     * between runs, and the shared set decides whether the call still happens.
     */
    abstract static class ListenerJob<Listener> extends Job.SyncJob {

        private Listener listener;
        private final Set<Listener> listeners;

        public ListenerJob(Set<Listener> listeners) {
            this.listeners = listeners;
        }

        @Override
        protected Job.JobState doWork() {
            // A listener removed since the snapshot is skipped and its state is left untouched,
            // which notifyProgressListeners treats as not succeeded.
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    return Job.JobState.FINISHED;
                }
            }

            // Marks success before the call, so a listener that runs is counted even if its own
            // job does not change the state.
            setState(-1);

            return runListener(listener);
        }

        protected abstract Job.JobState runListener(Listener listener);

        void setListener(Listener listener) {
            this.listener = listener;
        }
    }

    /**
     * Applies a loaded menu tree as the current menu; it never reports failure.
     */
    static class ConfigApplyJob extends ConfigJob {

        ConfigNode config;

        @Override
        protected boolean applyConfig() {
            // Receives the menu parsed by MenuFeedJob; LaunchJob assigns config before executing
            // this job.
            MenuManager.getInstance().setCurrentMenu(config);
            return true;
        }
    }

    /**
     * Installs the loaded configuration and, when present, the localization properties into
     * ConfigManager; LaunchJob fills the three fields before execution.
     */
    static class ApplyFeedJob extends ConfigJob {

        Configuration2.NestedMap feedSection;
        Configuration2 feedConfig;
        ConfigManager.PropertiesSource feedCache;

        @Override
        protected boolean applyConfig() {
            ConfigManager config = ConfigManager.getInstance();

            // The localization source is optional; without a localization URL feedCache stays null
            // and slot 2 is left as it was.
            if (feedCache != null) {
                config.setPropertiesSource(2, feedCache);
            }

            // Runs after the properties source is set, so the new configuration is installed
            // together with its localization.
            config.setConfiguration(feedConfig, feedSection);

            return true;
        }
    }

    /**
     * Synchronous job that turns the boolean result of applyConfig into job state and always
     * finishes.
     */
    abstract static class ConfigJob extends Job.SyncJob {

        @Override
        protected JobState doWork() {
            // State -1 marks success, -2 failure.
            setState(applyConfig() ? -1 : -2);
            return Job.JobState.FINISHED;
        }

        protected abstract boolean applyConfig();
    }

    /**
     * Downloads the menu feed and parses it with MenuLoader.
     */
    static class MenuFeedJob extends FeedRequestJob<ConfigNode> {

        public MenuFeedJob(String url, HttpRequest2.CacheMode cachePolicy) {
            super(url, cachePolicy);
        }

        @Override
        protected ConfigNode parseResponse(String result) throws CommonException {
            return loadMenuFeed(result);
        }

        /**
         * Wraps loader resource errors in CommonException so FeedRequestJob logs them and reports
         * failure (-2).
         */
        protected ConfigNode loadMenuFeed(String response) throws CommonException {
            try {
                MenuLoader loader = new MenuLoader(
                        response,
                        ConfigManager.ConfigAccess.getValueFactory());

                return loader.load();
            } catch (ResourceErrors.ResourceException e) {
                throw new CommonException(e);
            }
        }
    }

    /**
     * Downloads the localization feed and keeps the raw text as a properties source.
     */
    static class SectionFeedJob extends FeedRequestJob<ConfigManager.PropertiesSource> {

        SectionFeedJob(String url, HttpRequest2.CacheMode cachePolicy) {
            super(url, cachePolicy);
        }

        @Override
        protected ConfigManager.PropertiesSource parseResponse(String result) {
            return loadSection(result);
        }

        /**
         * Never throws and never returns null, so this job fails only when the download itself
         * fails.
         */
        protected ConfigManager.PropertiesSource loadSection(String response) {
            return new ConfigManager.PropertiesSource.StringPropertiesSource(response);
        }
    }

    /**
     * Downloads the grouped configuration named by the main feed and parses it into a nested map.
     */
    static class ConfigFeedJob extends FeedRequestJob<Configuration2.NestedMap> {

        ConfigFeedJob(String url, HttpRequest2.CacheMode cachePolicy) {
            super(url, cachePolicy);
        }

        @Override
        protected Configuration2.NestedMap parseResponse(String result) throws CommonException {
            return loadConfig(result);
        }

        /**
         * Nested parse errors become CommonException, which FeedRequestJob turns into a null
         * result and state -2.
         */
        protected Configuration2.NestedMap loadConfig(String response) throws CommonException {
            try {
                final JsonConfigLoader.GroupConfigLoader loader =
                        new JsonConfigLoader.GroupConfigLoader(
                                response,
                                ConfigManager.ConfigAccess.getValueFactory());

                return loader.load();
            } catch (ParseErrors.NestedErrors.NestedParseException e) {
                throw new CommonException(e);
            }
        }
    }

    /**
     * Downloads the main configuration feed, decrypting it when needed, and parses it as JSON.
     */
    static class FeedJob extends FeedRequestJob<Configuration2> {

        FeedJob(String url, HttpRequest2.CacheMode cachePolicy) {
            super(url, cachePolicy);
        }

        @Override
        protected Configuration2 parseResponse(String result) throws CommonException {
            return loadFeed(result);
        }

        /**
         * Decryption runs before parsing, so the loader sees plain JSON when the feed arrives
         * encrypted.
         */
        protected Configuration2 loadFeed(String response) throws CommonException {
            try {
                final JsonConfigLoader loader = new JsonConfigLoader(
                        decrypt(response),
                        ConfigManager.ConfigAccess.getValueFactory());

                return loader.load();
            } catch (ParseErrors.ParseException2 e) {
                throw new CommonException(e);
            }
        }

        /**
         * Returns the input unchanged when it is null, blank or already ends in a closing brace;
         * otherwise it decrypts the trimmed text with the key from the default configuration.
         */
        private String decrypt(String data) {
            if (!TextUtils.isEmpty(data)) {
                String encrypted = data.trim();

                if (!TextUtils.isEmpty(encrypted)) {
                    // A body ending in a closing brace is taken as plain JSON and passed through
                    // as received, untrimmed.
                    if (!encrypted.endsWith("}")) {
                        try {
                            final String key = ConfigManager.ConfigAccess.getDefaultString("nmcDecryptKey");
                            data = EncryptedStringDecoder.decrypt(key, encrypted);
                        } catch (Exception e) {
                            // On a decryption failure the original text is returned, and the JSON
                            // loader then reports the error.
                            e.printStackTrace();
                        }
                    }
                }
            }

            return data;
        }
    }

    /**
     * Shared download-then-parse job. The result is non-null exactly when the state is -1, and
     * LaunchJob reads getResult only after checking that state.
     */
    abstract static class FeedRequestJob<Result> extends Job.AsyncJob {

        private final String url;
        private final HttpRequest2.CacheMode cachePolicy;
        private Result result;

        public FeedRequestJob(String url, HttpRequest2.CacheMode cachePolicy) {
            this.url = url;
            this.cachePolicy = cachePolicy;
        }

        @Override
        protected JobState doWork() {
            String responseBody;
            Result result;

            try {
                // Load and cache exceptions are logged and leave the body null rather than failing
                // the job abruptly.
                responseBody = CacheHttpClient.execute(createRequest(url, cachePolicy));
            } catch (LoadException | CacheException e) {
                responseBody = null;
                logFailure(this, e);
            }

            try {
                // Parsing is skipped for a null body, so a download failure and a parse failure
                // both end with result null and state -2.
                result = responseBody != null ? parseResponse(responseBody) : null;
            } catch (CommonException e) {
                result = null;
                logFailure(this, e);
            }

            this.result = result;

            // A parser that returns null counts as failure as well.
            setState(result != null ? -1 : -2);

            return Job.JobState.FINISHED;
        }

        /**
         * A canceled download counts as failure and is finished explicitly, so anything awaiting
         * it does not block.
         */
        @Override
        protected void onCanceled() {
            setState(-2);
            finish();
        }

        Result getResult() {
            return result;
        }

        /**
         * Each request uses the caller's cache mode and the cache store currently held by
         * CacheManager.
         */
        protected HttpRequest2 createRequest(String url, HttpRequest2.CacheMode cachePolicy) {
            HttpRequest2 request = HttpRequest2.create(url);
            request.cacheMode = cachePolicy;
            request.cacheStore = CacheManager.getInstance().getCache();
            return request;
        }

        protected abstract Result parseResponse(String data) throws CommonException;

        /**
         * Logs only the job class and the exception class, then prints the stack trace.
         */
        private static void logFailure(Object target, Exception e) {
            Log.e("BackgroundLaunchJob", "Failed to execute job. Target: "
                    + target.getClass().getSimpleName() + ", Exception: "
                    + e.getClass().getSimpleName());
            e.printStackTrace();
        }
    }

    /**
     * Loads the sports leagues and removes stored team notifications whose IDs do not belong to an
     * active team, then publishes the leagues to the content store.
     */
    static class SyncTeamNotificationsJob extends Job.AsyncJob {

        @Override
        protected Job.JobState doWork() {
            try {
                V5SportsLeagues try_sportsLeagues = APIManager.getDefault().getSportsLeagues();
                if (try_sportsLeagues != null && try_sportsLeagues.getLeaguesAndGroups() != null
                        && !try_sportsLeagues.getLeaguesAndGroups().isEmpty()) {
                    List<String> all_teamIds = new ArrayList<>();
                    // Only active teams of non-null leagues with non-empty team lists contribute
                    // IDs.
                    for (V5League team : try_sportsLeagues.getLeaguesAndGroups()) {
                        if (team != null && team.getTeams() != null && !team.getTeams().isEmpty()) {
                            for (V5LeagueTeam team_1 : team.getTeams()) {
                                if (team_1 != null && team_1.isActive()) {
                                    all_teamIds.add(team_1.getId());
                                }
                            }
                        }
                    }
                    // Each stored notification whose ID is not among the active team IDs is
                    // removed; notifications are kept when there is no league data at all, because
                    // this block is then skipped.
                    TeamNotification[] mTeamNotifications = NotificationManager.getInstance().getTeamNotifications();
                    if (mTeamNotifications != null) {
                        for (TeamNotification team_2 : mTeamNotifications) {
                            if (team_2 != null && !all_teamIds.contains(team_2.getNotificationId()))
                                NotificationManager.getInstance().removeTeamNotification(team_2);
                        }
                    }
                    // Persists the pruned notification list once, after all removals.
                    NotificationManager.getInstance().save();
                }


                // Runs whether or not pruning happened, so the content store always receives the
                // latest response, null included.
                ContentManager.ContentFacade.put("kSportsLeague", try_sportsLeagues);

                setState(-1);
            } catch (Exception e) {
                e.printStackTrace();

                setState(-2);
            }
            return JobState.FINISHED;
        }

        @Override
        protected void onCanceled() {
            setState(-2);
            finish();
        }
    }

    /**
     * Runs the API manager's automatic TV-provider login in the background; only NLSException is
     * caught and turned into failure.
     */
    static class MvpdAutoLoginJob extends Job.AsyncJob {

        @Override
        protected JobState doWork() {
            try {
                // Its outcome does not affect the launch result; LaunchJob only waits for it to
                // finish.
                APIManager.getDefault().mvpdAutoLogin();

                setState(-1);
            } catch (NLSException e) {
                e.printStackTrace();
                setState(-2);
            }

            return Job.JobState.FINISHED;
        }

        @Override
        protected void onCanceled() {
            setState(-2);
            finish();
        }
    }

    /**
     * The single in-flight launch, owned by startLaunch and stopLaunch; it reports back through
     * onLoaded or onError, both of which end in notifyFinished.
     */
    private class LaunchJob extends ApplicationAsyncTask {

        /**
         * Starts at 0, the value of STEP_CONFIG, and is replaced by each stage just before that
         * stage's listeners run; startLaunch reads it under the listener lock.
         */
        private int stage;

        @Override
        protected void onLoaded(Object result, boolean completed) {
            onLaunchResult((Integer) result, completed);
        }

        @Override
        protected Object doRequest(JobExecutor executor) {
            return runLaunch(executor);
        }

        // Result: 0 launched, 1 failed, 2 stopped by a progress listener.
        protected Integer runLaunch(JobExecutor executor) {
            // The loader begins with the dynamic configuration feed setting and identifies the
            // device by its ID and name.
            ConfigManager.FeedTestingLoader cb = new ConfigManager.FeedTestingLoader(
                    ConfigManager.ConfigAccess.getDefaultString("dynamic_configuration_feed"));
            cb.setConfigName(DeviceInfoManager.getInstance().getDeviceId());
            cb.setTestingName(DeviceInfoManager.getInstance().getDeviceName());
            Integer localResult;
            FeedJob feedJob;
            ConfigFeedJob groupConfigFeedJob;
            SectionFeedJob loadLocFeedJob;
            ConfigManager.PropertiesSource propertiesSource = null;
            String url1;

            // Repeats while the loader is not in feed mode; each pass downloads whatever URL
            // getConfigValue yields after the previous load, and a failed download ends the launch
            // with 1.
            while (!cb.isFeedMode()) {
                feedJob = executor.runInline(new FeedJob(
                        cb.getConfigValue(),
                        HttpRequest2.CacheMode.READ_CACHE_IF_NEEDED));

                if (feedJob.getState() != -1) {
                    localResult = 1;
                    return localResult;
                }

                // The downloaded configuration must be set before load so that hasFeedValue and
                // later URLs reflect it.
                cb.setConfiguration(feedJob.getResult());
                cb.load();

                // Loads the grouped configuration when the feed names one.
                if (cb.hasFeedValue()) {
                    // A failed group feed is tolerated: the loop continues with the configuration
                    // already loaded.
                    groupConfigFeedJob = executor.runInline(new ConfigFeedJob(cb.getFeedValue(),
                            HttpRequest2.CacheMode.READ_CACHE_IF_NEEDED));
                    if (groupConfigFeedJob.getState() == -1) {
                        cb.setConfigurationSource(groupConfigFeedJob.getResult());
                        cb.load();
                    }
                }
            }

            // Localization is optional; only a non-null URL triggers a download, and a failed
            // download ends the launch with 1.
            url1 = cb.getLocalization();

            if (url1 != null) {
                loadLocFeedJob = executor.runInline(new SectionFeedJob(url1,
                        HttpRequest2.CacheMode.READ_CACHE_IF_NEEDED));

                if (loadLocFeedJob.getState() != -1) {
                    localResult = 1;
                    return localResult;
                }

                propertiesSource = loadLocFeedJob.getResult();
            }

            // Applies configuration and localization synchronously, before any job that reads
            // configuration values.
            ApplyFeedJob applyFeedJob = new ApplyFeedJob();
            applyFeedJob.feedConfig = cb.getConfiguration();
            applyFeedJob.feedSection = cb.getConfigurationSource();
            applyFeedJob.feedCache = propertiesSource;

            executor.execute(applyFeedJob);

            if (applyFeedJob.getState() != -1) {
                localResult = 1;
                return localResult;
            }

            // The menu URL is looked up only after ApplyFeedJob has run, so it is read from the
            // configuration that was just set.
            MenuFeedJob menuFeedJob = new MenuFeedJob(ConfigManager.ConfigAccess.getValue("nl.feed.menu"), HttpRequest2.CacheMode.READ_CACHE_IF_NEEDED);

            SyncTeamNotificationsJob teamNotificationsJob = new SyncTeamNotificationsJob();
            MvpdAutoLoginJob mvpdAutoLoginJob = new MvpdAutoLoginJob();

            // Menu, team sync and auto login run concurrently while progress listeners handle
            // STEP_CONFIG.
            menuFeedJob = executor.submit(menuFeedJob);
            teamNotificationsJob = executor.submit(teamNotificationsJob);
            mvpdAutoLoginJob = executor.submit(mvpdAutoLoginJob);

            // Returning 2 here leaves the three submitted jobs unawaited.
            if (!notifyProgressListeners(this, executor, STEP_CONFIG)) {
                localResult = 2;
                return localResult;
            }

            // Only the menu download decides failure; the other two jobs are just waited for.
            if (executor.await((Job) menuFeedJob).getState() != -1) {
                localResult = 1;
                return localResult;
            }

            executor.await((Job) mvpdAutoLoginJob);
            executor.await((Job) teamNotificationsJob);

            // Menu data is downloaded but not yet applied when listeners see STEP_MENU.
            if (!notifyProgressListeners(this, executor, STEP_MENU)) {
                localResult = 2;
                return localResult;
            }

            // Setting the current menu is the last step; only when it succeeds does the launch
            // report 0.
            ConfigApplyJob menuApplyJob = new ConfigApplyJob();
            menuApplyJob.config = menuFeedJob.getResult();
            executor.execute(menuApplyJob);
            if (menuApplyJob.getState() != -1) {
                localResult = 1;
                return localResult;
            }
            localResult = 0;
            return localResult;
        }

        /**
         * Any load error from the task is reported to listeners as result 1, the failed value.
         */
        @Override
        protected void onError(LoadError error, boolean fatal) {
            notifyFinished(1);
        }

        protected void onLaunchResult(Integer launchResult, boolean fatal) {
            notifyFinished(launchResult);
        }

        int getStage() {
            return stage;
        }

        void setStage(int stage) {
            this.stage = stage;
        }

        /**
         * Shared ending for every outcome: it clears the requests, records success, notifies the
         * completed listeners and schedules the next refresh.
         */
        private void notifyFinished(int result) {
            // Clearing every bit destroys this job and nulls launchJob, so a completed listener
            // that calls startLaunch gets a new job.
            stopLaunch(0);

            // Only a successful launch updates the resume timer and starts the cache manager,
            // which enables resume relaunches and can make isLaunchDue false.
            if (result == 0) {
                lastLaunchTime = SystemClock.uptimeMillis();
                CacheManager.getInstance().start();
            }

            // Iterates a copy so listeners may unregister during the callback without a concurrent
            // modification error.
            for (OnLaunchCompletedListener listener : new ArrayList<>(completedListeners)) {
                listener.onLaunchCompleted(result);
            }

            // Scheduled after any result, so a failed launch is also retried an hour later.
            if (REFRESH_INTERVAL_MS > 0) {
                getHandler().postDelayed(deferredLaunch, REFRESH_INTERVAL_MS);
            }
        }
    }

    /**
     * Progress listeners; every access is synchronized on this set, which also guards
     * LaunchJob.stage.
     */
    private final Set<OnLaunchProgressChangedListener> progressListeners =
            new LinkedHashSet<>();

    /**
     * Completed listeners; accessed only on the main thread and not locked.
     */
    private final Set<OnLaunchCompletedListener> completedListeners =
            new LinkedHashSet<>();

    /**
     * Called on the launch worker for each stage; returning a job state lets a listener do its own
     * work inside the launch.
     */
    public interface OnLaunchProgressChangedListener {

        Job.JobState createJob(Job.SyncJob parent, int stage);
    }

    /**
     * Receives 0 for success, 1 for failure, or 2 when a progress listener stopped the launch.
     */
    public interface OnLaunchCompletedListener {

        void onLaunchCompleted(int result);
    }

    public static final int STEP_CONFIG;
    public static final int STEP_MENU;
    public static final int STEP_FULL;

    public static final int STATE_PENDING;

    /**
     * Seed for the constant sequence below; it ends at 2 once the static block has run.
     */
    private static int flagCounter = -1;

    static {
        // Takes the seed -1, so startLaunch's pending return cannot equal a stage value.
        STATE_PENDING = flagCounter;

        // Pre-increment assigns 0, 1 and 2 to STEP_CONFIG, STEP_MENU and STEP_FULL in that order.
        STEP_CONFIG = ++flagCounter;
        STEP_MENU = ++flagCounter;
        STEP_FULL = ++flagCounter;
    }
}
