/*
 * Central client for the app's network services: it holds a service client built from
 * configuration, sends every service request through execute, and tracks the linked user, the
 * server date and a geo-block flag from the responses. Sign-in goes either through device linking
 * with a saved token or through provider OAuth in a WebView, whose page-script callback ends in
 * mvpdLoginSuccess. Tokens and the provider id are kept in shared preferences. Two repeating tasks
 * poll session and game checks at a configured interval. Linking changes and game refreshes reach
 * registered listeners, and every linking-change notification is posted through the handler
 * created in onInit.
 */
package com.garlavo.app.core.application.manager.impl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garlavo.app.core.application.manager.BaseApplicationManager;
import com.garlavo.app.core.bean.MvpdSignInInfo;
import com.garlavo.app.core.service.bean.V5GamesScoreboard;
import com.garlavo.app.core.service.bean.V5HeadLine;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5Mvpds;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.service.bean.V5SportsLeagues;
import com.garlavo.app.core.service.web.ServiceCallback;
import com.garlavo.app.core.service.web.WebViewHelper;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.tracking.TrackingManager;
import com.garlavo.app.core.util.ServerTimeManager;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.common.http.CacheHttpClient;
import com.garlavo.common.http.HttpRequest2;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.error.CommonException;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config.Configuration2;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.services.HttpTransport;
import com.garlavo.services.NLSClient;
import com.garlavo.services.NLSException;
import com.garlavo.services.NLSRequest;
import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSConfiguration;
import com.garlavo.services.bean.NLSMvpdSubs;
import com.garlavo.services.request.CheckGamesRequest;
import com.garlavo.services.request.DeviceLinkRequest;
import com.garlavo.services.request.DeviceUnlinkRequest;
import com.garlavo.services.request.EndSessionRequest;
import com.garlavo.services.request.GameDetailRequest;
import com.garlavo.services.request.PublishPointRequest;
import com.garlavo.services.request.ResetPasswordRequest;
import com.garlavo.services.request.SessionCheckRequest;
import com.garlavo.services.request.SubscriptionsRequest;
import com.garlavo.services.response.NLSCheckGamesResponse;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;
import com.garlavo.services.response.NLSResetPasswordResponse;
import com.garlavo.services.response.NLSSessionCheckResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;
import com.garlavo.asyncload.LoadError;
import com.garlavo.security.util.ConfigUtils;
import com.urbanairship.UAirship;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.garlavo.engine.application.config2.ConfigManager.ConfigAccess.getParam;
import static com.garlavo.engine.application.config2.ConfigManager.ConfigAccess.getValue;

public class APIManager extends BaseApplicationManager {

    /**
     * Looks up the instance registered under the module key; the cast throws ClassCastException if
     * another type is registered there.
     */
    public static APIManager getDefault() {
        return (APIManager) AppModule.ModuleRegistry.get("app.manager.nlservice");
    }

    /**
     * Built by initialize or the dynamic listener and replaced on each configuration change;
     * execute refuses every request while it is null.
     */
    private NLSClient servicesClient;

    /**
     * The current session poll task; startCheckSession destroys the old one before replacing it,
     * so only one polls at a time.
     */
    private BaseApplicationManager.ApplicationTask sessionCheckTask;



    /**
     * The provider list last parsed by getAvailableMVPDs or getAvailableMVPDById; each call
     * fetches again and overwrites it.
     */
    private V5Mvpds mvpds;

    /**
     * Cached by mvpdSubscription, read by getMvpdSubs, and cleared by endSession and
     * handleSessionKick.
     */
    private NLSSubscriptionsResponse subscriptionsResponse;

    private Context context;
    /**
     * Bound to the looper of the thread that runs onInit; listener notifications and callback
     * failures are posted through it.
     */
    private Handler handler2;

    @Override
    protected void onInit(Application application) {
        super.onInit(application);

        context = application;
        // Must exist before any request completes, because linkDevice, endSession,
        // handleSessionKick and the login paths post to it.
        handler2 = new Handler();
        // Builds the client now if configuration is already present; the listener below handles
        // configuration that arrives later.
        initialize();

        ConfigManager.DynamicConfigListener dynamicConfigListener = new ConfigManager.DynamicConfigListener() {
            @Override
            public void onDynamicConfigurationChanged(ConfigManager manager, Configuration2 configuration,
                                                      boolean isFirst) {
                // Runs on every configuration change, including the first, and builds a new client
                // from the plain and secure service base URLs.
                final NLSConfiguration configuration2 = new NLSConfiguration(manager.getValue("nl.service" +
                        ".app"), manager.getValue("nl.service.app.secure"));
                servicesClient = new NLSClient(getApplication(), configuration2, new DefaultServicesHttpHandler());
            }
        };
        // Registered after initialize, so a client built from the configuration already applied is
        // replaced when the configuration changes.
        ConfigManager.getInstance().addDynamicListener(dynamicConfigListener);
    }

    /**
     * Creates the NLS client from the configuration already applied, if it names the service;
     * otherwise the client is created when the dynamic configuration arrives.
     */
    private void initialize() {
        String baseUrl = getValue("nl.service.app");
        // Without a base URL the client stays null, and execute throws IllegalStateException until
        // the dynamic listener supplies one.
        if (baseUrl != null) {
            servicesClient = new NLSClient(getApplication(),
                    new NLSConfiguration(baseUrl, getValue("nl.service.app.secure")),
                    new DefaultServicesHttpHandler());
        }
    }

    /**
     * Created lazily. The LinkedHashSet keeps registration order for notifications and ignores a
     * listener that is registered twice.
     */
    private Set<OnDeviceLinkingChangedListener> deviceLinkingListeners;

    /**
     * Null listeners are ignored. The set is guarded by this instance's lock, the same lock held
     * while notifications run.
     */
    public void registerOnDeviceLinkingChangedListener(OnDeviceLinkingChangedListener l) {
        if (l != null) {
            synchronized (this) {
                if (deviceLinkingListeners == null) {
                    deviceLinkingListeners = new LinkedHashSet<>();
                }
                deviceLinkingListeners.add(l);
            }
        }
    }

    public void unregisterOnDeviceLinkingChangedListener(OnDeviceLinkingChangedListener l) {
        if (l != null) {
            synchronized (this) {
                if (deviceLinkingListeners != null) {
                    deviceLinkingListeners.remove(l);
                }
            }
        }
    }

    public String getCastSessionID() {
        try {
            String domain = extractHost(getValue("nl.service.app"));
            if (!TextUtils.isEmpty(domain)) {
                List<Cookie> cookies = CacheHttpClient.getCookies(domain);
                for (Cookie cookie : cookies) {
                    if (TextUtils.equals(cookie.getName(), "JSESSIONID")) {
                        return cookie.getValue();
                    }
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String extractHost(String url) throws URISyntaxException {
        String retVal;
        if (TextUtils.isEmpty(url)) {
            retVal = null;
        } else {
            retVal = new URI(url).getHost();
            if (retVal.startsWith("www.")) {
                retVal = retVal.substring(4);
            }
        }
        return retVal;
    }

    /**
     * Lazily created and ordered like the device-linking set, and guarded by the same lock.
     */
    private Set<OnCheckGamesRefreshListener> checkGamesListeners;

    public void registerOnCheckGamesRefreshListener(OnCheckGamesRefreshListener l) {
        if (l != null) {
            synchronized (this) {
                if (checkGamesListeners == null) {
                    checkGamesListeners = new LinkedHashSet<>();
                }
                checkGamesListeners.add(l);
            }
        }
    }

    public void unregisterOnCheckGamesRefreshListener(OnCheckGamesRefreshListener l) {
        if (l != null) {
            synchronized (this) {
                if (checkGamesListeners != null) {
                    checkGamesListeners.remove(l);
                }
            }
        }
    }

    /**
     * Set on each login but not cleared by endSession or a session kick, so listeners can receive
     * the last linked name together with linking false.
     */
    private String linkingUserName;
    /**
     * Written only through setTigoUserId, which mirrors it into the tracking layer.
     */
    private String tigoUserId;
    /**
     * Non-null exactly while a user is linked; isDeviceLinking and getLinkingUserName read it.
     */
    private LinkingUser linkingUser;

    private void setTigoUserId(String userId) {
        tigoUserId = userId;
        TrackingManager.userId = tigoUserId;
    }

    public String getTigoUserId() {
        return tigoUserId;
    }

    /**
     * Starts as the device time at construction and is replaced by the server date from each
     * session or game check whose date parses.
     */
    private Date currentDate = new Date();
    public Date getCurrentDate() {
        return currentDate;
    }

    private void updateServerDate(Date cDate) {
        currentDate = cDate;
        // Also hands the date to the server time manager, so other code reads the same clock.
        ServerTimeManager.getInstance().setServerDate(currentDate);
    }

    public String getLinkingUserName() {
        return linkingUser == null ? null : linkingUser.userName;
    }

    public boolean isDeviceLinking() {
        return linkingUser != null;
    }

    /**
     * Relinks with the token saved by an earlier successful link; with no token it only runs an
     * unfiltered game check for geo. Either way appBlocked ends true exactly when the server code
     * is failedgeo.
     */
    public void autoDeviceLinking() throws NLSException {
        String token = getSharedPreferences().getString("devicelinkingresponse_token", null);
        if (!TextUtils.isEmpty(token)) {
            NLSDeviceLinkResponse response = linkDevice(new DeviceLinkRequest(token));
            if (response != null) {
                appBlocked = TextUtils.equals("failedgeo", response.getCode());
            }
        } else {
            checkAppGeo(true);
        }
    }

    public NLSDeviceLinkResponse deviceLinking(final String username, final String password) throws NLSException {
        DeviceLinkRequest request = new DeviceLinkRequest(getApplication(), username, password);
        return linkDevice(request);
    }

    /**
     * On success it records the linked user, saves any returned token for autoDeviceLinking and
     * posts a non-kick notification. On failure it clears the saved token, so the next
     * autoDeviceLinking falls back to a geo check. The request goes through the registered default
     * instance rather than this one.
     */
    private NLSDeviceLinkResponse linkDevice(DeviceLinkRequest request) throws NLSException {
        final NLSDeviceLinkResponse response = getDefault().execute(request);
        if (response.isSuccess()) {
            linkingUserName = response.getUsername();
            linkingUser = new LinkingUser(response.getUsername(), response.getFirstName());
            if (!TextUtils.isEmpty(response.getToken())) {
                getSharedPreferences().edit().putString("devicelinkingresponse_token", response.getToken()).commit();
            }

            // Posted rather than called directly, so listeners run on the handler's thread and not
            // on the caller's.
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    notifyDeviceLinkingChanged(false);
                }
            });
        } else {
            getSharedPreferences().edit().putString("devicelinkingresponse_token", null).commit();
        }

        return response;
    }

    /**
     * Uses the saved token when there is one, or else a request built from the application. Any
     * non-null response clears the saved token. Every exception is swallowed and yields null, so
     * logout and the session-kick thread never fail here.
     */
    public NLSDeviceUnlinkResponse unlinkDevice() {
        NLSDeviceUnlinkResponse res = null;
        try {
            String token = getSharedPreferences().getString("devicelinkingresponse_token", null);
            res = execute(TextUtils.isEmpty(token) ? new DeviceUnlinkRequest(getApplication()) : new
                    DeviceUnlinkRequest(token));
            if (res != null) {
                getSharedPreferences().edit().putString("devicelinkingresponse_token", null).commit();
            }
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    /**
     * Unlinking runs first and its result is ignored; only the end-session request can throw.
     */
    public NLSEndSessionResponse logout() throws NLSException {
        unlinkDevice();
        return endSession();
    }

    /**
     * On success it clears the linked user and the cached subscriptions before posting, so
     * listeners see isDeviceLinking as false.
     */
    private NLSEndSessionResponse endSession() throws NLSException {
        NLSEndSessionResponse response = execute(new EndSessionRequest());
        if (response.isSuccess()) {
            linkingUser = null;

            subscriptionsResponse = null;

            handler2.post(new Runnable() {
                @Override
                public void run() {
                    notifyDeviceLinkingChanged(false);
                }
            });
        }

        return response;
    }

    public NLSResetPasswordResponse resetPassword(String email) throws NLSException {
        return execute(new ResetPasswordRequest(email));
    }

    /**
     * Any running poll task is destroyed first, then a new one starts at the configured session
     * interval.
     */
    public void startCheckSession() {
        if (sessionCheckTask != null) {
            sessionCheckTask.destroy();
        }

        sessionCheckTask = new SessionCheckTask();
        sessionCheckTask.refresh(getSessionPollInterval());
    }

    private CheckGamesTask checkGamesTask;

    /**
     * When a task exists and forceRecreate is false, it only swaps the filter lists that the next
     * poll will use. Otherwise it destroys any old task and starts a new one at the session poll
     * interval.
     */
    public void startCheckGames(List<String> gameFilterOne,
                                List<String> gameFilterTwo,
                                List<String> gameFilterThree,
                                boolean forceRecreate) {
        final boolean exists = checkGamesTask != null;
        if (exists && !forceRecreate) {
            checkGamesTask.resetGames(gameFilterOne, gameFilterTwo, gameFilterThree);
        } else {
            if (exists) {
                checkGamesTask.destroy();
                checkGamesTask = null;
            }
            checkGamesTask = new CheckGamesTask(gameFilterOne, gameFilterTwo, gameFilterThree);
            checkGamesTask.refresh(getSessionPollInterval());
        }
    }

    /**
     * Reads sessionPoll under nl.service.interval, in seconds, with 300 passed as the fallback,
     * and converts it to milliseconds, so 300 gives 300000.
     */
    private long getSessionPollInterval() {
        long pollInterval = ConfigUtils.getLong(ConfigManager.ConfigAccess.getParam("nl.service.interval",
                "sessionPoll"), 300);
        return pollInterval * 1000l;
    }

    /**
     * True when the last geo check returned the code failedgeo. It is set by autoDeviceLinking,
     * checkAppGeo and mvpdAutoLogin, or directly through setAppBlocked.
     */
    private boolean appBlocked;

    public boolean isAppBlocked() {
        return appBlocked;
    }

    public void setAppBlocked(boolean blocked) {
        appBlocked = blocked;
    }

    /**
     * Posts a JSON body of the form {"url": longUrl} to the given shortening endpoint through the
     * shared HTTP client and returns the url field of the JSON reply. Any exception, checked or
     * unchecked, is rethrown unchanged through sneakyThrow.
     */
    public String getShortShareLink(String longUrl, String bitlyApi) throws JSONException, IOException {
        try {
            HttpClient httpclient = CacheHttpClient.getHttpClient();
            HttpPost httppost = new HttpPost(bitlyApi);
            StringEntity se = new StringEntity(new JSONObject().put("url", longUrl).toString());
            httppost.setEntity(se);
            httppost.setHeader("Content-type", "application/json");

            HttpResponse resp = httpclient.execute(httppost);
            // The whole body is read before the entity is consumed, because consuming it first
            // would leave nothing to parse.
            JSONObject jsonUri = new JSONObject(readStream(resp.getEntity().getContent()));

            if (resp.getEntity() != null) {
                resp.getEntity().consumeContent();
            }

            // Throws JSONException when the reply has no url field.
            return jsonUri.getString("url");
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Copies the stream in chunks of 4096 bytes until read returns -1, then decodes the collected
     * bytes with the platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bo.write(buffer, 0, read);
        }

        return bo.toString();
    }

    /**
     * Rethrows the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // declared RuntimeException return type lets callers write throw sneakyThrow(e) as a
        // statement that ends the method.
        throw (T) thrown;
    }

    /**
     * Holds the linked account's user name and first name; an instance stored in linkingUser is
     * what marks the device as linked.
     */
    private class LinkingUser {
        public LinkingUser(String userName, String firstName) {
            this.userName = userName;
            this.firstName = firstName;
        }

        public String userName;
        public String firstName;
    }

    public boolean checkAppGeo(boolean isCheckGames) throws NLSException {
        // With isCheckGames true it runs an unfiltered game check, and otherwise a session check.
        // Either path also updates the server date and may trigger a session kick.
        String code = isCheckGames ? checkGames(null, null, null).getCode() : checkSession().getCode();
        appBlocked = TextUtils.equals("failedgeo", code);
        return appBlocked;
    }

    /**
     * Updates the server date in US/Eastern; a date that fails to parse leaves the old one in
     * place.
     */
    public NLSSessionCheckResponse checkSession() throws NLSException {
        NLSSessionCheckResponse response = execute(new SessionCheckRequest());
        if (response != null) {
            try {
                updateServerDate(response.getDate(TimeZone.getTimeZone("US/Eastern")));
            } catch (ParseException e) {
                // Keep the previous date when the server date cannot be parsed.
            }

            // The user is linked locally but the server reports no login, so the session is
            // treated as kicked.
            if (isDeviceLinking() && !response.isLoggedIn()) {
                handleSessionKick();
            }
        }

        return response;
    }

    /**
     * Null filter lists are passed through to the request unchanged, as checkAppGeo does. The date
     * and kick handling is the same as in checkSession.
     */
    public NLSCheckGamesResponse checkGames(List<String> programIds,
                                            List<String> leaguesIds,
                                            List<String> offerCodes) throws NLSException {
        CheckGamesRequest request = new CheckGamesRequest();
        request.setProgramIds(programIds);
        request.setLeagueIds(leaguesIds);
        request.setOfferIds(offerCodes);
        NLSCheckGamesResponse response = execute(request);
        if (response != null) {
            try {
                updateServerDate(response.getDate(TimeZone.getTimeZone("US/Eastern")));
            } catch (ParseException e) {
                // Keep the previous date when the server date cannot be parsed.
            }

            if (isDeviceLinking() && !response.isLoggedIn()) {
                handleSessionKick();
            }
        }
        return response;
    }

    public List<V5HeadLine> getHeadLines() throws LoadException, CacheException, JSONException {
        // Fetches the news feed through the caching client and parses it as a JSON array.
        JSONArray jsonHeadLines = new JSONArray(CacheHttpClient.fetch(getValue("nl.feed.news")));

        ArrayList<V5HeadLine> returns = new ArrayList<>();
        for (int i = 0; i < jsonHeadLines.length(); i++) {
            // getString returns an element's JSON text, which the parser then reads, so the
            // headlines keep the order of the feed.
            String json = jsonHeadLines.getString(i);
            V5HeadLine headLine = CommonParser.parseFromString(json, new V5HeadLine());
            returns.add(headLine);
        }

        return returns;
    }

    public V5SportsLeagues getSportsLeagues() throws LoadException, CacheException {
        V5SportsLeagues retrun = new V5SportsLeagues();
        retrun = CommonParser.parseFromUrl(getValue("nl.feed.leagues"), retrun);

        return retrun;
    }

    /**
     * Returns null, without a request, when no scoreboard feed is configured.
     */
    public V5GamesScoreboard getScoreboard() throws LoadException, CacheException {
        V5GamesScoreboard retVal = null;
        if (!TextUtils.isEmpty(getValue("nl.feed.scoreboard"))) {
            retVal = new V5GamesScoreboard();
            retVal = CommonParser.parseFromUrl(getValue("nl.feed.scoreboard"), retVal);
        }
        return retVal;
    }

    /**
     * Copies the set to an array and calls onRefresh on each listener, while still holding this
     * instance's lock.
     */
    private void notifyCheckGamesRefresh() {
        Object[] listeners = null;
        synchronized (this) {
            if (checkGamesListeners != null && checkGamesListeners.size() > 0) {
                listeners = checkGamesListeners.toArray();
            }

            if (listeners != null) {
                for (Object listener : listeners) {
                    ((OnCheckGamesRefreshListener) listener).onRefresh();
                }
            }
        }
    }

    /**
     * On a session kick it first stops casting if the cast manager is connected to a device. It
     * then clears the tracking user id when no one is linked and gives each listener the linking
     * state and the last linked name, plus onSessionKickoff for a kick. Listeners run under this
     * instance's lock, so a register or unregister call on another thread waits for them.
     */
    private void notifyDeviceLinkingChanged(boolean sessionKick) {
        final NLCastManager manager = ChromecastManager.getInstance().getCastManager();
        if (sessionKick && context != null && manager != null
                && manager.isConnected()
                && manager.isConnectedToDevice(context)) {
            manager.stopCasting();
        }

        boolean linking = isDeviceLinking();
        if (!linking) {
            setTigoUserId(null);
        }
        Object[] listeners = null;
        synchronized (this) {
            if (deviceLinkingListeners != null && deviceLinkingListeners.size() > 0) {
                listeners = deviceLinkingListeners.toArray();
            }

            if (listeners != null) {
                for (Object listenerObj : listeners) {
                    OnDeviceLinkingChangedListener listener = (OnDeviceLinkingChangedListener) listenerObj;
                    listener.onDeviceLinkingChanged(linking, linkingUserName);

                    if (sessionKick) {
                        listener.onSessionKickoff();
                    }
                }
            }
        }
    }

    /**
     * Drops the local login state at once, sends the unlink request on a new thread because it
     * makes a network call, and posts a kick notification to the handler.
     */
    private void handleSessionKick() {
        linkingUser = null;
        subscriptionsResponse = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                unlinkDevice();
            }
        }).start();

        handler2.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceLinkingChanged(true);
            }
        });
    }

    /**
     * Every service request passes through here.
     */
    public <T extends NLSResponse> T execute(NLSRequest<T> request) throws NLSException {
        if (servicesClient == null) {
            throw new IllegalStateException("APIManager has not been initialized.");
        }

        if (request instanceof PublishPointRequest || request instanceof SubscriptionsRequest ||
                request instanceof GameDetailRequest) {
            // Publish point, subscriptions and game detail requests each get a new random UUID in
            // a log parameter, so no two calls carry the same value.
            request.putParam("log", UUID.randomUUID().toString());
        }

        return servicesClient.execute(request);
    }

    public List<V5Mvpd> getAvailableMVPDs() throws LoadException, CacheException {
        // Parses the provider list from the configured list URL on every call and caches it in
        // mvpds, then asks it for the available providers using the configured images parameter.
        mvpds = CommonParser.parseFromUrl(getParam("nl.service.mvpd", "list"), new V5Mvpds());
        return mvpds.getAvailableMVPDs(getParam("nl.service.mvpd", "images"));
    }

    public V5Mvpd getAvailableMVPDById(String mvpdId) throws LoadException, CacheException {
        mvpds = CommonParser.parseFromUrl(getParam("nl.service.mvpd", "list"), new V5Mvpds());
        return mvpds.getMvpd(mvpdId);
    }

    public V5ProviderInfo getProviderInfo(V5Mvpd mvpd) throws LoadException, CacheException {
        // Builds the provider's OAuth URL on the configured server with false as the second
        // argument (getPurchaseInfo passes true), parses the result and tags it with the provider
        // id.
        V5ProviderInfo info = CommonParser.parseFromUrl(mvpd.getMVPDOauthUrl(getParam("nl.service.mvpd",
                        "server"),
                false), new V5ProviderInfo());
        info.setMvpdId(mvpd.getId());
        return info;
    }

    public V5ProviderInfo getPurchaseInfo(V5Mvpd mvpd) throws LoadException, CacheException {
        return CommonParser.parseFromUrl(mvpd.getMVPDOauthUrl(getParam("nl.service.mvpd",
                "server"), true), new V5ProviderInfo());
    }

    public V5ProviderInfo getRegisterInfo(V5Mvpd mvpd) throws LoadException, CacheException {
        return CommonParser.parseFromUrl(mvpd.getMVPDOauthRegisterUrl(getParam("nl.service.mvpd", "server")), new
                V5ProviderInfo());
    }

    public NLSSubscriptionsResponse mvpdSubscription() throws NLSException {
        // Cached so that getMvpdSubs can answer without a request.
        subscriptionsResponse = execute(new SubscriptionsRequest());
        return subscriptionsResponse;
    }

    public NLSMvpdSubs getMvpdSubs() {
        // Null unless a user is linked and a subscriptions response is cached.
        return isDeviceLinking() && subscriptionsResponse != null ? subscriptionsResponse.getMvpdSubs() : null;
    }

    /**
     * Runs an unfiltered game check, updates the server date and appBlocked, then tries to restore
     * a provider login. If the server says logged in and a provider id is stored, it links that
     * id, notifies, loads the subscriptions and returns the response. If not logged in, it tries
     * the stored refresh token and loads the subscriptions on success. Every other path returns
     * null, including a logged-in response with no stored id, and exceptions from the follow-up
     * steps are swallowed.
     */
    public NLSCheckGamesResponse mvpdAutoLogin() throws NLSException {
        NLSCheckGamesResponse response = execute(new CheckGamesRequest());
        if (response != null) {
            try {
                updateServerDate(response.getDate(TimeZone.getTimeZone("US/Eastern")));
            } catch (ParseException e) {
            }

            appBlocked = TextUtils.equals("failedgeo", response.getCode());

            final boolean login = response.isLoggedIn();

            // Read before branching; the not-logged-in path passes it to mvpdOauthAuthenticate.
            String mvpdId = getStoredMvpdId();
            if (login) {
                if (!TextUtils.isEmpty(mvpdId)) {
                    linkingUserName = mvpdId;
                    // The stored id serves as the user name, and the first name is empty because
                    // the check does not return one.
                    linkingUser = new LinkingUser(mvpdId, "");
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDeviceLinkingChanged(false);
                        }
                    });

                    try {
                        mvpdSubscription();
                    } catch (Exception e) {
                    }

                    return response;
                }
            } else {

                try {
                    // mvpdOauthAuthenticate clears the stored token and id once the server
                    // answers, so a failed attempt leaves nothing to retry from storage.
                    if (mvpdOauthAuthenticate(mvpdId, null)) {
                        mvpdSubscription();
                    }
                } catch (Exception e) {

                }
            }
        }

        return null;
    }

    /**
     * A null provider fails the callback at once. Otherwise it restores the cookies for the
     * configured provider server, exposes a bridge named AndroidFunction to the page and loads the
     * provider's redirect URL. The result arrives when page script calls WebViewCallback.
     */
    public void mvpdLogin(V5ProviderInfo info, final WebView webView, ServiceCallback callback) {
        if (info == null) {
            if (callback != null) {
                callback.notifyFailure(null, "no provider", "provider should not be null");
            }
        } else {
            WebViewHelper.restoreCookies(getParam("nl.service.mvpd", "server"));

            webView.addJavascriptInterface(new AndroidFunction(callback), "AndroidFunction");

            webView.loadUrl(info.getRedirectUrl());
        }
    }

    /**
     * Bridge for page script. Methods marked with JavascriptInterface run on a WebView background
     * thread, so the failure callback is posted to the handler.
     */
    private class AndroidFunction {
        private ServiceCallback callback;

        public AndroidFunction(ServiceCallback callback) {
            this.callback = callback;
        }

        @JavascriptInterface
        public void WebViewCallback(final String provider, String status, final String mvpdId, final String firstName) {
            // A status of success, in any case, completes the login. Any other status reports
            // failure, passing the page-supplied provider, id and first name as the callback's
            // three arguments.
            if ("success".equalsIgnoreCase(status)) {
                mvpdLoginSuccess(provider, mvpdId, firstName, callback);
            } else {
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.notifyFailure(provider, mvpdId, firstName);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only when the session ends successfully does it clear the stored provider id and token,
     * clear the push library's named user, fetch the provider logout URL if the response data
     * holds one, and clear the WebView cookies. Fetch errors for that URL are printed and ignored,
     * so the status stays true.
     */
    public boolean mvpdLogout() throws NLSException {
        final NLSEndSessionResponse response = endSession();
        boolean status = false;
        if (response != null && response.isSuccess()) {
            status = true;
            storeMvpdLoginName(null);
            storeOauthToken(null);

            // isFlying is checked first so the push library is used only after it has taken off.
            if (UAirship.isFlying()) {
                UAirship.shared().getPushManager().getNamedUser().setId(null);
            }

            Map<String, String> data = response.getData();
            if (data != null && !TextUtils.isEmpty(data.get("mvpdLogoutUrl"))) {
                try {
                    CacheHttpClient.fetch(data.get("mvpdLogoutUrl"));
                } catch (LoadException e) {
                    e.printStackTrace();
                } catch (CacheException e) {
                    e.printStackTrace();
                }
            }

            WebViewHelper.clearCookies();
        }

        return status;
    }

    /**
     * Records the provider id as the linked user and stored login name, then enables push under
     * the first name. On the handler it notifies listeners, tracks the login, calls back and
     * fetches a refresh token on a new thread.
     */
    public void mvpdLoginSuccess(final String provider, final String mvpdId, final String firstName, final ServiceCallback
            callback) {
        linkingUserName = mvpdId;
        linkingUser = new LinkingUser(mvpdId, firstName);
        storeMvpdLoginName(mvpdId);

        // Set through the registered default instance, whose setter also updates the tracking user
        // id.
        getDefault().setTigoUserId(firstName);

        if (UAirship.isFlying()) {
            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
            UAirship.shared().getPushManager().getNamedUser().setId(firstName);
        }

        handler2.post(new Runnable() {
            @Override
            public void run() {
                notifyDeviceLinkingChanged(false);

                TrackingEvents.trackLoginSuccess(mvpdId);

                if (callback != null) {
                    callback.notifySuccess(provider, mvpdId, firstName);
                }

                // The token request makes a network call, so it runs on its own thread and not on
                // the handler's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mvpdGetOauthToken(mvpdId);
                    }
                }).start();
            }
        });
    }

    /**
     * Requests /secure/oauth/<id>?devicelink=true on the secure server and stores the refresh
     * token parsed from the reply. An empty id does nothing. Load, cache and parse errors are
     * printed and leave the stored token as it was.
     */
    public void mvpdGetOauthToken(String mvpdId) {
        if (!TextUtils.isEmpty(mvpdId)) {
            String serverUrl = ConfigManager.ConfigAccess.getValue("nl.service.app.secure");
            String url = serverUrl + "/secure/oauth/" + mvpdId + "?devicelink=true";
            try {
                MvpdSignInInfo info = new MvpdSignInInfo();
                info = CommonParser.parseFromUrl(url, info);
                storeOauthToken(info.getRefreshToken());
            } catch (LoadException e) {
                e.printStackTrace();
            } catch (CacheException e) {
                e.printStackTrace();
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when there is both an id and a stored refresh token; otherwise it returns false
     * with no request and no callback. It exchanges the token at
     * /secure/oauth/<id>?format=xml&refreshtoken=<token> and then clears the stored token and id
     * whatever the answer. The code loginsuccess, in any case, runs mvpdLoginSuccess, which stores
     * the id again and fetches a new token. Any other code posts the error and description to the
     * callback.
     */
    public boolean mvpdOauthAuthenticate(String mvpdId, final ServiceCallback callback) throws
            LoadException, CacheException {
        final String token = getStoredOauthToken();
        boolean status = false;
        if (!TextUtils.isEmpty(mvpdId) && !TextUtils.isEmpty(token)) {
            final String serverUrl = ConfigManager.ConfigAccess.getValue("nl.service.app.secure");
            final String url = serverUrl + "/secure/oauth/" + mvpdId + "?format=xml&refreshtoken=" +
                    token;

            final MvpdSignInInfo info = CommonParser.parseFromUrl(url, new MvpdSignInInfo());

            storeOauthToken(null);
            storeMvpdLoginName(null);

            if ("loginsuccess".equalsIgnoreCase(info.getCode())) {
                mvpdLoginSuccess(null, mvpdId, info.getFirstName(), callback);
                status = true;
            } else {
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.notifyFailure(null, info.getError(), info.getDescription());
                        }
                    }
                });
            }
        }

        return status;
    }

    public boolean hasStoredOauthToken() {
        String mvpdOauthToken = getStoredOauthToken();
        return !TextUtils.isEmpty(mvpdOauthToken);
    }

    private void storeOauthToken(String token) {
        // commit writes synchronously. A null token removes the entry, so later reads return the
        // null default.
        getSharedPreferences().edit().putString("mvpd_oauth_token", token).commit();
    }

    private String getStoredOauthToken() {
        return getSharedPreferences().getString("mvpd_oauth_token", null);
    }

    private void storeMvpdLoginName(String mvpdUserName) {
        getSharedPreferences().edit().putString("mvpd_login_name", mvpdUserName).commit();
    }

    public String getStoredMvpdId() {
        return getSharedPreferences().getString("mvpd_login_name", null);
    }

    /**
     * Polls checkSession. Both result hooks do nothing, so its effect is the server-date update
     * and kick handling inside checkSession, and shouldRefreshAfter always returns true.
     */
    private class SessionCheckTask extends ApplicationTask {
        @Override
        protected void onLoaded(Object obj, boolean isFirst) {
            onSessionResult((NLSSessionCheckResponse) obj, isFirst);
        }

        @Override
        protected boolean shouldRefreshAfter(Object obj, LoadError error) {
            return isResultValid((NLSSessionCheckResponse) obj, error);
        }

        @Override
        protected Object loadData() {
            return fetchSession();
        }

        protected boolean isResultValid(NLSSessionCheckResponse response, LoadError error) {
            return true;
        }

        /**
         * A failed request has its trace printed and yields null.
         */
        protected NLSSessionCheckResponse fetchSession() {
            try {
                return checkSession();
            } catch (NLSException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onError(LoadError error, boolean background) {
        }

        protected void onSessionResult(NLSSessionCheckResponse response, boolean isFirst) {
        }
    }

    /**
     * Polls checkGames with the current filter lists and notifies the refresh listeners when a
     * response flags a refresh.
     */
    private class CheckGamesTask extends ApplicationTask {
        @Override
        protected void onLoaded(Object obj, boolean isFirst) {
            onGamesResult((Boolean) obj, isFirst);
        }

        @Override
        protected boolean shouldRefreshAfter(Object obj, LoadError error) {
            return isResultValid((Boolean) obj, error);
        }

        @Override
        protected Object loadData() {
            return fetchGamesRefresh();
        }

        /**
         * The constructor replaces these empty lists through resetGames.
         */
        private List<String> gameFilterOne = new ArrayList<>();
        private List<String> gameFilterTwo = new ArrayList<>();
        private List<String> gameFilterThree = new ArrayList<>();

        /**
         * Creates the task for the given game filters.
         */
        public CheckGamesTask(List<String> gameFilterOne,
                              List<String> gameFilterTwo,
                              List<String> gameFilterThree) {
            resetGames(gameFilterOne, gameFilterTwo, gameFilterThree);
        }

        protected boolean isResultValid(Boolean isRefresh, LoadError error) {
            return true;
        }

        /**
         * Keeps the caller's lists themselves, without copying, so later changes made by the
         * caller apply to the next poll.
         */
        public void resetGames(List<String> gameFilterOne,
                               List<String> gameFilterTwo,
                               List<String> gameFilterThree) {
            this.gameFilterOne = gameFilterOne;
            this.gameFilterTwo = gameFilterTwo;
            this.gameFilterThree = gameFilterThree;
        }

        /**
         * Returns the response's refresh flag, or null when the request throws.
         */
        protected Boolean fetchGamesRefresh() {
            try {
                NLSCheckGamesResponse response = checkGames(gameFilterOne, gameFilterTwo, gameFilterThree);
                return response.isRefresh();
            } catch (NLSException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onError(LoadError error, boolean background) {
        }

        protected void onGamesResult(Boolean isRefresh, boolean isFirst) {
            // Check-games listeners are notified only when the check reported a refresh.
            if (isRefresh) {
                notifyCheckGamesRefresh();
            }
        }
    }

    /**
     * Callbacks run on the handler thread from onInit while this manager's lock is held; userName
     * is the last linked name.
     */
    public interface OnDeviceLinkingChangedListener {
        void onDeviceLinkingChanged(boolean linking, String userName);

        void onSessionKickoff();
    }

    /**
     * Called from the check-games task when a poll reports a refresh, with this manager's lock
     * held.
     */
    public interface OnCheckGamesRefreshListener {
        void onRefresh();
    }

    /**
     * Carries the service client's transport calls over the shared caching HTTP client.
     */
    static final class DefaultServicesHttpHandler implements HttpTransport {

        @Override
        public void setGlobalUserAgent(String userAgent) {
            // The shared client receives a header map that holds only User-Agent.
            Map<String, String> headers = new Hashtable<>();
            headers.put("User-Agent", userAgent);
            CacheHttpClient.setDefaultHeaders(headers);
        }

        @Override
        public void setGlobalHeaders(Map<String, String> headers) {
            // Do nothing
        }

        @Override
        public String doGet(String url, Map<String, String> keyValues) {
            // Delegates with null params, so only the headers are set on the request.
            return doPost(url, null, keyValues);
        }

        @Override
        public String doPost(String url, Map<String, String> params, Map<String, String> keyValues) {
            // params become form name-value pairs and keyValues become request headers; a null or
            // empty map leaves that part unset.
            HttpRequest2 request2 = HttpRequest2.create(url);
            if (params != null && !params.isEmpty()) {
                List<NameValuePair> valuePairs = new ArrayList<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    valuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                request2.params = valuePairs;
            }

            if (keyValues != null && !keyValues.isEmpty()) {
                List<Header> headerList = new ArrayList<>();
                for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    headerList.add(new BasicHeader(entry.getKey(), entry.getValue()));
                }
                request2.headers = headerList.toArray(new Header[headerList.size()]);
            }
            try {
                return CacheHttpClient.execute(request2);

            } catch (LoadException | CacheException e) {
                // Errors are printed, tracked as FEED_ERROR, and rethrown as an NLSException
                // through sneakyThrow, because this method declares no checked exceptions.
                e.printStackTrace();

                final Exception error = e;

                // Posted to the main looper because this code runs on whichever thread made the
                // request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TrackingEvents.trackError("FEED_ERROR", error.getMessage());
                    }
                });

                throw sneakyThrow(new NLSException(e));
            }

        }
    }

}
