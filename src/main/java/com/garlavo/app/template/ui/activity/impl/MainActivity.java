/*
 * Runs the app's main screen: a drawer menu, a page area driven by a FragmentNavigator, and an
 * advertisement slot. Menu selections and page events reach one ContentCallbacks object, which
 * fragments obtain through getService; it pushes or replaces pages through the navigator. After
 * each page change, onChanged refreshes the title, drawer indicator and ad. Deep-link extras from
 * the launch intent or onNewIntent pick a menu section and then an item inside it, with follow-up
 * steps posted to a Handler so they run after the menu switch. Game taps go through an access
 * check whose PurchaseCallback decides between sign-in, playback, purchase and a message.
 */
package com.garlavo.app.template.ui.activity.impl;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;
import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.bean.VideoParameters;
import com.garlavo.app.core.loader.AccessChecker;
import com.garlavo.app.core.service.bean.V5SportsLeagues;
import com.garlavo.app.core.service.web.WebViewHelper;
import com.garlavo.app.core.ui.fragment.AdvertisementAware;
import com.garlavo.app.core.ui.fragment.impl.AppInfoFragment;
import com.garlavo.app.core.ui.fragment.impl.TeamAlertsFragment;
import com.garlavo.app.core.ui.widget.NLDrawerLayout;
import com.garlavo.app.core.ui.widgets.FragmentNavigator;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.core.util.ThrottleCounter;
import com.garlavo.app.template.R;
import com.garlavo.app.template.application.launch.MenuManager;
import com.garlavo.app.template.ui.activity.TigoBaseActivity;
import com.garlavo.app.template.ui.fragment.impl.AdvertisementFragment;
import com.garlavo.app.template.ui.fragment.impl.BrowserFragment;
import com.garlavo.app.template.ui.fragment.impl.HighlightsDetailFragment;
import com.garlavo.app.template.ui.fragment.impl.HighlightsMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.HomeFragment;
import com.garlavo.app.template.ui.fragment.impl.MenuMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdPurchaseWebViewFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.NewsDetailFragment;
import com.garlavo.app.template.ui.fragment.impl.NewsFragment;
import com.garlavo.app.template.ui.fragment.impl.ScheduleFragment;
import com.garlavo.app.template.ui.fragment.impl.ScheduleMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.SettingsFragment;
import com.garlavo.app.template.ui.fragment.impl.TigoAlertsFragment;
import com.garlavo.app.template.ui.fragment.impl.TigoTeamsFragment;
import com.garlavo.engine.application.config.ConfigNode;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.ContentManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.notification.bean.impl.GameNotification;
import com.garlavo.notification.bean.impl.TeamNotification;
import com.garlavo.security.util.ConfigUtils;

import java.io.IOException;

/**
 * The activity passes itself as the navigator's callback in initViews, so navigator page changes
 * come back here.
 */
public class MainActivity extends TigoBaseActivity implements FragmentNavigator.Callback {

    /**
     * A single listener object for every fragment event; getService hands this same instance to
     * any fragment that asks for one of its interfaces.
     */
    private final ContentCallbacks callbacks = new ContentCallbacks();

    AccessChecker accessManager;

    private NLDrawerLayout drawerLayout;

    private FragmentNavigator navigator;

    /**
     * Created with a count of 1 in initViews; onBackPressed finishes the activity only when
     * consume() returns 0.
     */
    private ThrottleCounter backStack;

    /**
     * Kept in a field so destroy can unregister the same instance that registerDeviceListener
     * registered.
     */
    private APIManager.OnDeviceLinkingChangedListener deviceLinkingListener;

    /**
     * Created in create, bound to the looper of the calling thread. Deep-link steps are posted
     * here so each runs after the code that posted it returns, in the order they were posted.
     */
    private Handler handler;

    /**
     * Registered in onStart and unregistered in onStop, so the offline toast appears only while
     * the activity is started. It reacts only to losing the connection: no active network, or one
     * that is not connected. Regaining a connection shows nothing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) {
                Toast.makeText(context, ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.offlinetoast"), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The menu entry whose page was last shown through showMenuEntry, or restored from saved state
     * in postCreate. It is null until then. Deep-link handling compares its name with the
     * requested menu id so it does not reselect the section already shown.
     */
    private ConfigNode currentMenuEntry;

    /**
     * Order matters: the layout must be set before initViews looks up the drawer, and both handler
     * and navigator must exist before handleDeepLink posts work that uses them.
     */
    @Override
    public void create(Bundle savedInstanceState) {
        super.create(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler();
        initViews();
        registerDeviceListener();
        APIManager.getDefault().startCheckGames(null, null, null, true);
        handleDeepLink(getIntent().getExtras());
        initTrackers();
    }

    /**
     * Each conversion tracker starts only when its id is configured. Facebook initialises on every
     * launch.
     */
    private void initTrackers() {
        String googleConversionTrackerId = ConfigManager.ConfigAccess.getParam("nl.service.gct", "id");
        String matConversionTrackerId = ConfigManager.ConfigAccess.getParam("nl.service.mat", "id");

        if (googleConversionTrackerId != null) {
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), googleConversionTrackerId, ConfigManager.ConfigAccess.getParam("nl.service.gct", "label"),
                    "0.00", true);
        }

        if (matConversionTrackerId != null) {
            MobileAppTracker.init(getApplicationContext(), matConversionTrackerId, ConfigManager.ConfigAccess.getParam("nl.service.mat", "key"));
            MobileAppTracker.getInstance();
            // Reached only when the MAT id is configured, so MobileAppTracker has been initialised
            // before the worker thread uses its instance.
            fetchAdvertisingId();
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo is a blocking call that must not run on the main
     * thread, so it runs on a new thread. Any of the caught exceptions skip the advertising id,
     * but the finally block still reports the Android id.
     */
    private void fetchAdvertisingId() {
        new Thread(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                               MobileAppTracker.getInstance().setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                           } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                           } catch (NullPointerException e) {
                           } finally {
                               // The Android id is reported even when the advertising id is unavailable.
                               MobileAppTracker.getInstance().setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                           }
                       }
                   }
        ).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume, so Facebook app events see each foreground period.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        // Same condition as the MAT initialisation in initTrackers, so the session is measured
        // only when the tracker was set up.
        if (ConfigManager.ConfigAccess.getParam("nl.service.mat", "id") != null) {
            MobileAppTracker.getInstance().setReferralSources(this);
            MobileAppTracker.getInstance().measureSession();
        }
    }

    /**
     * Delivers the extras of a new deep link while this activity is already running. Without this,
     * only the launch intent's extras would be handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent.getExtras());
    }

    /**
     * A menu id extra picks the section, and an optional content id picks an item inside it.
     * Without a menu id, a notification tap returns to home. Menu reselection is posted, so
     * content-level steps that run immediately, such as the back press for a category, happen
     * before the section switches.
     */
    private void handleDeepLink(Bundle extras) {
        if (extras == null) {
            return;
        }

        final String menuId = extras.getString("com.garlavo.core.intent.extra.EXTRA_DEEPLINKREQUEST_MENU_ID");
        final String contentId = extras.getString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CONTENT_ID");

        if (!TextUtils.isEmpty(menuId)) {
            // Looked up now and captured for the posted runnables. The instanceof checks there
            // skip the selection if this is not a MenuMasterFragment.
            final Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_menu_master);
            switch (menuId) {
                case "kMvpdCallback":
                    final String callbackUrl = extras.getString("com.garlavo.core.intent.extra.EXTRA_DEEPLINKREQUEST_MVPDCALLBACK");
                    // The callback URL reaches the sign-in page only when that page is current;
                    // otherwise the callback has no effect.
                    Fragment currentFragment = navigator.getCurrentFragment();
                    if (currentFragment != null && (currentFragment instanceof MvpdSignInMasterFragment)) {
                        ((MvpdSignInMasterFragment) currentFragment).log(callbackUrl);
                    }

                    break;
                case "kHighlights":

                    // Equivalent to currentMenuEntry being null or having a different name. When
                    // highlights is already shown, the section is not reselected.
                    if (currentMenuEntry == null || (null != currentMenuEntry && !"kHighlights".equals(currentMenuEntry.getName()))) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (menuFragment instanceof MenuMasterFragment) {
                                    ((MenuMasterFragment) menuFragment).setMenuSelection(MenuManager.getInstance().findMenuItemById(menuId), true);
                                    // Commits the menu's page transaction at once, so the next
                                    // posted runnable sees the highlights page as current.
                                    getSupportFragmentManager().executePendingTransactions();
                                }
                            }
                        });
                    }
                    // A UIProgram carrying only the id. An open detail page is reused through
                    // setProgram; otherwise a new detail page is pushed.
                    if (!TextUtils.isEmpty(contentId)) {
                        final UIProgram program = new UIProgram();
                        program.setId(contentId);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (navigator.getCurrentFragment() instanceof HighlightsDetailFragment) {
                                    ((HighlightsDetailFragment) navigator.getCurrentFragment()).setProgram(program);
                                } else {
                                    replaceFragment(HighlightsDetailFragment.newInstance(program));
                                }
                            }
                        });


                    } else {
                        // With no content id, a category id is sent to the highlights list page. A
                        // category id that is empty or null does nothing.
                        final String categoryId = extras.getString("com.garlavo.core.intent.extra.DEEPLINKREQUEST_CATEGORY_ID");

                        if (!TextUtils.isEmpty(categoryId)) {
                            // Leave an open highlight detail page before the category is shown.
                            if (navigator.getCurrentFragment() instanceof HighlightsDetailFragment) {
                                // Popping the detail page here is meant to leave the highlights
                                // list as the current page by the time the posted runnable below
                                // checks for it.
                                if (navigator.handleBackPress()) {
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (navigator.getCurrentFragment() instanceof HighlightsMasterFragment) {
                                        ((HighlightsMasterFragment) navigator.getCurrentFragment()).log(categoryId);
                                    }
                                }
                            });
                        }
                    }
                    break;
                case "kSchedule":
                    // Same pattern as highlights, but without executePendingTransactions, so the
                    // scroll runnable may run before the schedule page is committed.
                    if (currentMenuEntry == null || (null != currentMenuEntry && !TextUtils.equals("kSchedule", currentMenuEntry.getName()))) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (menuFragment instanceof MenuMasterFragment) {
                                    ((MenuMasterFragment) menuFragment).setMenuSelection(MenuManager.getInstance().findMenuItemById(menuId), true);
                                }
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(contentId)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the current page is not a ScheduleMasterFragment, the
                                    // cast throws and the catch ends the runnable without
                                    // scrolling.
                                    ScheduleMasterFragment scheduleMasterFragment = (ScheduleMasterFragment) navigator.getCurrentFragment();

                                    if (scheduleMasterFragment != null) {
                                        scheduleMasterFragment.scrollToGame(contentId);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });


                    }
                    break;
                case "kNews":
                    if (currentMenuEntry == null || (null != currentMenuEntry && !"kNews".equals(currentMenuEntry.getName()))) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (menuFragment instanceof MenuMasterFragment) {
                                    ((MenuMasterFragment) menuFragment).setMenuSelection(MenuManager.getInstance().findMenuItemById(menuId), true);
                                }
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(contentId)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On an open news detail page, the headline is looked up by id in
                                // the previous page and swapped in. If it is not found, the detail
                                // page stays as it is.
                                if (navigator.getCurrentFragment() instanceof NewsDetailFragment) {
                                    NewsDetailFragment newsDetailFragment = (NewsDetailFragment) navigator.getCurrentFragment();
                                    NewsFragment newsFragment = (NewsFragment) navigator.getPreviousFragment();
                                    UIHeadLine headLine;
                                    if (newsFragment != null) {
                                        headLine = newsFragment.findHeadLineById(contentId);

                                        if (newsDetailFragment != null && headLine != null) {
                                            newsDetailFragment.setHeadLine(headLine);
                                        }
                                    }
                                } else if (navigator.getCurrentFragment() instanceof NewsFragment) {
                                    // Otherwise the content id goes to the news list when it is the current page.
                                    NewsFragment newsFragment = (NewsFragment) navigator.getCurrentFragment();

                                    if (newsFragment != null) {
                                        newsFragment.log(contentId);
                                    }
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        } else if ((isForeground() || hasPendingState())
                && extras.getBoolean("com.garlavo.app.template.ui.activity.TigoBaseActivity.intent.extra.EXTRA_KEY_IS_NOTIFICATION", false)) {
            selectHomeMenu();

        }
    }

    /**
     * Only the first child named "kHome" of the current menu is used; if there is none, nothing
     * changes. Besides marking the item in the menu fragment, it routes the entry through
     * onSelectionChanged as a menu selection, which shows the page via showMenuEntry and closes
     * the drawers.
     */
    protected void selectHomeMenu() {
        ConfigNode currentMenu = MenuManager.getInstance().getCurrentMenu();

        if (currentMenu != null && currentMenu.getChildren() != null) {
            for (ConfigNode item : currentMenu.getChildren()) {
                if (TextUtils.equals(item.getName(), "kHome")) {
                    final MenuMasterFragment menuFragment = ((MenuMasterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_menu_master));
                    menuFragment.setMenuSelection(item, true);
                    callbacks.onSelectionChanged(item, true);
                    break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Called from create after setContentView, because findViewById needs the inflated layout.
     */
    private void initViews() {
        drawerLayout = (NLDrawerLayout) findViewById(R.id.drawer);
        drawerLayout.setHomeAsUpIndicator(createTitleDrawable());

        backStack = new ThrottleCounter(this, 1);
        navigator = new FragmentNavigator(this, getSupportFragmentManager(), this);
    }

    /**
     * Runs after create. On a fresh start the menu fragment is built from the current menu's root.
     * On restore, the navigator rebuilds its stack from the bundle, and the saved menu node is
     * resolved back into MenuManager's entry through findMenuItem. onChanged then reapplies the
     * title and ad state for the restored page.
     */
    @Override
    public void postCreate(Bundle savedInstanceState) {
        super.postCreate(savedInstanceState);

        drawerLayout.syncDrawerToggle();
        navigator.restoreState(savedInstanceState);

        if (savedInstanceState == null) {
            final MenuMasterFragment menuFragment = (MenuMasterFragment) getSupportFragmentManager().findFragmentById
                    (R.id.fragment_menu_master);
            menuFragment.restoreMenu(MenuManager.getInstance().getCurrentMenu().getRoot());
        } else {
            ConfigNode menuNode = (ConfigNode) savedInstanceState.getSerializable("com.garlavo.app.template.ui.activity.TigoBaseActivity.intent.extra.MENU");
            currentMenuEntry = MenuManager.getInstance().findMenuItem(menuNode);
            onChanged();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the same listener instance registered in create, so APIManager keeps no
        // reference to this activity after destroy.
        APIManager.getDefault().unregisterOnDeviceLinkingChangedListener(deviceLinkingListener);
        navigator.unregisterListener();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        navigator.saveState(outState);
        // Stored under the same key that postCreate reads back on restore.
        outState.putSerializable("com.garlavo.app.template.ui.activity.TigoBaseActivity.intent.extra.MENU", currentMenuEntry);
    }

    @Override
    public void onBackPressed() {
        // While a drawer is visible, back returns without popping a page or counting toward
        // finishing.
        if (drawerLayout.isAnyDrawerVisible()) {
            return;
        }

        // The counter is consulted only once the navigator has nothing left to pop. It finishes
        // the activity when consume() returns 0.
        if (!navigator.handleBackPress()) {
            if (backStack.consume() == 0) {
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first. The up button then pops a page unless the
        // navigator is at its root, and the returned value tells the framework whether the item
        // was handled.
        if (drawerLayout.handleMenuItem(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                return navigator.popIfNotRoot();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        // The check tests whether the requested type is a supertype of ContentCallbacks. For
        // example, getService(NewsFragment.HeadLineListener.class) returns callbacks, while any
        // other type falls through to the base class.
        if (clazz.isAssignableFrom(callbacks.getClass())) {
            return (T) callbacks;
        }

        return super.getService(clazz);
    }

    @Override
    public void onChanged() {
        // The drawer indicator shows only at navigation level 0; deeper pages get the up arrow
        // instead.
        drawerLayout.setDrawerIndicatorEnabled(navigator.getNavigationLevel() == 0);
        CharSequence breadCrumbTitle = navigator.getBreadCrumbTitle();
        // A breadcrumb title from a pushed page takes precedence and hides the logo. Without one,
        // the current menu entry's title and logo setting apply.
        if (breadCrumbTitle == null) {
            applyMenuTitle(currentMenuEntry);
        } else {
            setTitle(breadCrumbTitle);
            setLogoVisible(false);
        }

        FragmentManager manager = getSupportFragmentManager();
        // The cast requires the page fragment to implement AdvertisementAware. A null page, or one
        // with ads off, disables the ad slot.
        AdvertisementAware aware = (AdvertisementAware) manager.findFragmentById(R.id.fragment_page);
        AdvertisementFragment fragment = (AdvertisementFragment) manager.findFragmentById(R.id.fragment_advertisement);

        if (aware != null && aware.isAdvertisementEnabled()) {
            fragment.refreshAdvertisement();
        } else {
            fragment.disableAdvertisement();
        }
    }

    @Override
    public void onAdvertisementReady(TargetSpec target) {
        // A null target is ignored. TargetOptions open in an in-app browser page titled with the
        // target's title, and every other target goes to the base class.
        if (target != null) {
            if (target instanceof TargetSpec.TargetOptions) {
                replaceFragmentWithTitle(BrowserFragment.newInstance((TargetSpec.TargetOptions) target), target.getTitle());
            } else {
                super.onAdvertisementReady(target);
            }
        }
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        // When popIfCurrent returns false, the base class handles the ready fragment.
        if (!navigator.popIfCurrent(fragment)) {
            super.onFragmentReady(fragment);
        }
    }

    /**
     * Top-level menu pages use navigator.replaceFragment, while the pushes from callbacks use
     * addFragment. If the navigator creates no fragment for the entry, currentMenuEntry and the
     * title stay unchanged.
     */
    void showMenuEntry(ConfigNode entry) {
        Fragment fragment = navigator.createFragment(entry);
        if (fragment != null) {
            if (entry != null) {
                Bundle args = new Bundle();
                args.putSerializable("com.garlavo.core.intent.extra.MENU", entry);
                // The ad flag comes from the entry's "ad" child and is read by the page, which
                // onChanged later checks through isAdvertisementEnabled.
                args.putBoolean("com.garlavo.core.intent.extra.ADVERTISEMENT_ENABLED",
                        ConfigUtils.parseBoolean(entry.getChildByName("ad")));

                fragment.setArguments(args);
            }

            navigator.replaceFragment(fragment, null);
            currentMenuEntry = entry;
            applyMenuTitle(entry);
        }
    }

    private void registerDeviceListener() {
        // Only a session kickoff gets a reaction, a timeout toast; linking changes are ignored.
        deviceLinkingListener = new APIManager.OnDeviceLinkingChangedListener() {
            @Override
            public void onDeviceLinkingChanged(boolean isLinking, String resultUuid) {

            }

            @Override
            public void onSessionKickoff() {
                Toast.makeText(MainActivity.this, MainActivity.this.getConfigValue("nl.message.sessiontimeout"), Toast.LENGTH_LONG).show();
            }
        };
        APIManager.getDefault().registerOnDeviceLinkingChangedListener(deviceLinkingListener);
    }

    /**
     * Both this method and replaceFragmentWithTitle call navigator.addFragment; this one passes no
     * name.
     */
    void replaceFragment(Fragment next) {
        navigator.addFragment(next, null);
    }

    void replaceFragmentWithTitle(Fragment next, String name) {
        navigator.addFragment(next, name);
    }

    /**
     * A null entry clears the title and shows the logo. Otherwise the logo follows the entry's
     * "showLogo" child.
     */
    private void applyMenuTitle(ConfigNode entry) {
        if (entry != null) {
            setTitle(MenuManager.getInstance().getMenuTitle(entry));
            setLogoVisible(ConfigUtils.parseBoolean(entry.getChildByName("showLogo")));
        } else {
            setTitle(null);
            setLogoVisible(true);
        }
    }

    /**
     * Implements every listener interface the hosted fragments use. Each handler pushes the
     * matching page through the navigator with a configured title.
     */
    private class ContentCallbacks implements MenuMasterFragment.MenuSelectionListener, HighlightsMasterFragment.ProgramListener,
            ScheduleFragment.GameSelectedListener, HomeFragment.HomeNavigationListener, TigoAlertsFragment.TigoAlertsListener,
            SettingsFragment.SettingsNavigator, NewsFragment.HeadLineListener, HighlightsDetailFragment.AccessListener {

        @Override
        public void onSelectionChanged(ConfigNode entry, boolean fromMenu) {
            // Sign-in pages open as pushed pages whether or not the selection came from the menu
            // (they pop themselves once signed in). Other entries only replace the page when they
            // came from the menu. The drawers close in every case.
            if (TextUtils.equals(entry.getName(), "kSignin")) {
                Fragment fragment = new MvpdSignInMasterFragment();
                replaceFragmentWithTitle(fragment, getConfigValue("nl.ui.login"));
            } else if (TextUtils.equals(entry.getName(), "kAccount")) {
                replaceFragmentWithTitle(navigator.createFragment(entry), getConfigValue("nl.ui.login"));
            } else if (fromMenu) {
                showMenuEntry(entry);
            }

            drawerLayout.closeDrawers();
        }

        @Override
        public void onProgramSelected(UIProgram program) {
            replaceFragment(HighlightsDetailFragment.newInstance(program));
        }

        @Override
        public void onLoginRequired(Bundle args) {
            // The args pass through unchanged. PurchaseCallback uses this to hand the game and an
            // autoplay flag to the sign-in page.
            Fragment fragment = new MvpdSignInMasterFragment();

            if (args != null) {
                fragment.setArguments(args);
            }

            replaceFragmentWithTitle(fragment, getConfigValue("nl.ui.login"));
        }

        @Override
        public void openNotifications() {
            replaceFragmentWithTitle(TigoAlertsFragment.newInstance(), getConfigValue("nl.ui.notification"));
        }

        @Override
        public void onTeamNotification(TeamNotification notification) {
            if (notification != null) {
                replaceFragmentWithTitle(TeamAlertsFragment.newInstance(notification), getConfigValue("nl.ui.notification"));
            }
        }

        @Override
        public void onTeamsRequested() {
            // The teams page is built from the sports leagues stored in ContentManager under
            // "kSportsLeague".
            replaceFragmentWithTitle(TigoTeamsFragment.newInstance((V5SportsLeagues) ContentManager.ContentFacade.get("kSportsLeague")), getConfigValue("nl.ui.notification"));
        }

        @Override
        public void onGameNotification(GameNotification notification) {
        }

        @Override
        public void onGameNotificationUpdated(GameNotification notification) {
        }

        @Override
        public void openAppInfo() {
            replaceFragmentWithTitle(AppInfoFragment.newInstance(), getConfigValue("nl.ui.appinfotitle"));
        }

        @Override
        public void openPurchase() {
            replaceFragmentWithTitle(new MvpdPurchaseWebViewFragment(), getConfigValue("nl.ui.purchase"));
        }

        @Override
        public void onAccessDenied() {
            // When purchase is enabled, the denial toast is followed by the purchase page;
            // otherwise only the toast appears.
            if (WebViewHelper.isMvpdPurchaseEnabled()) {
                Toast.makeText(MainActivity.this, MainActivity.this.getConfigValue("nl.message.accountnoaccess.purchase"), Toast.LENGTH_LONG).show();
                openPurchase();
            } else {
                Toast.makeText(MainActivity.this, MainActivity.this.getConfigValue("nl.message.accountnoaccess"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGameClicked(UIGame game) {

            // A game that has not started only shows a toast. A started game is checked by id and
            // SEO name, with a new PurchaseCallback for each tap holding that game.
            if (!game.hasStarted()) {
                Toast.makeText(MainActivity.this, MainActivity.this.getConfigValue("nl.message.upcominggamealert"), Toast.LENGTH_LONG).show();
            } else {
                AccessChecker.ContentRequest request = new AccessChecker.ContentRequest(AccessChecker.ContentRequest.ContentType.GAME,
                        game.getId(), game.getSeoName());
                PurchaseCallback callback = new PurchaseCallback(game);
                accessManager.checkAccess(request, callback);

            }
        }

        @Override
        public void onHeadLineClicked(UIHeadLine headLine) {
            replaceFragment(NewsDetailFragment.newInstance(headLine));
        }

        @Override
        public void onEntryClicked(TargetSpec spec) {
            // Entry taps reuse the advertisement path, so TargetOptions open in the browser page.
            onAdvertisementReady(spec);
        }

        @Override
        public void onProgramClicked(UIProgram program) {
            if (program != null) {
                onProgramSelected(program);
            }
        }
    }

    /**
     * Handles one access check: onStart2 shows a loading dialog, and either onResult or onError
     * dismisses it. onResult then turns the access state into sign-in, playback, purchase or a
     * message.
     */
    private class PurchaseCallback implements ResultCallback<AccessChecker.AccessState> {
        private UIGame game;

        private Dialog loadingDialog;

        public PurchaseCallback(UIGame game) {
            this.game = game;
        }

        @SuppressLint("InflateParams")
        private Dialog createLoadingDialog() {
            Dialog dialog = new Dialog(MainActivity.this, com.garlavo.app.template.R.style.ProgressDialogStyle);
            dialog.setCancelable(true);
            LayoutInflater inflater = getLayoutInflater();
            dialog.setContentView(inflater.inflate(R.layout.dialog_mvpd_info_loading, null, false));

            return dialog;
        }

        @Override
        public void onStart2(TaskState state) {
            // A new dialog is built on each start. It is shown only while the activity is not
            // finishing.
            loadingDialog = createLoadingDialog();

            if (null != loadingDialog && !loadingDialog.isShowing() && !MainActivity.this.isFinishing()) {
                loadingDialog.show();
            }
        }

        @Override
        public void onResult(AccessChecker.AccessState result, TaskState taskState) {

            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }

            switch (result) {
                // The bundle tells the sign-in page to play this game after login. The current
                // home or schedule page is flagged before the sign-in page is pushed over it.
                case NOT_LOGIN:

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ArgumentAutoPlayAfterLogin", true);
                    bundle.putSerializable("ArgumentGame", game);

                    Fragment fragment = navigator.getCurrentFragment();
                    if (fragment instanceof HomeFragment) {
                        ((HomeFragment) fragment).setNeedsReload(true);
                    } else if (fragment instanceof ScheduleMasterFragment) {
                        ((ScheduleMasterFragment) fragment).setFilterVisible(true);
                    }
                    callbacks.onLoginRequired(bundle);
                    break;
                case ACCESS:
                    // The same game serves as both entry and media line of the player parameters.
                    VideoParameters parameters = new VideoParameters();
                    parameters.setEntry(game);
                    parameters.setMeidaLine(game);
                    startActivity(VideoPlayerActivity.createIntent(MainActivity.this, parameters));
                    break;
                case NOACCESS:
                    callbacks.onAccessDenied();
                    break;

                case BLACKOUT:
                    Toast.makeText(MainActivity.this, MainActivity.this.getConfigValue("nl.message.contentunavailable"), Toast.LENGTH_LONG).show();
                    break;
                // Any other access state closes the dialog without further action.
                default:
                    break;
            }
        }

        @Override
        public void onError(TaskState taskState) {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * The null check allows calls before initViews has set drawerLayout.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }
}
