package com.garlavo.app.template.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.ui.activity.impl.TestingActivity;
import com.garlavo.app.template.AppHost;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.activity.impl.BrowserActivity;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Account and TV-provider sign-in, purchase, settings, app info, browser and testing screens from the app's start,
 * against the backend stand-in. Robolectric's WebView runs no script: where the provider's page would call the
 * AndroidFunction bridge, the test calls the object the app registered under that name, from a thread of its own
 * as the page's script does.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInSettingsUiTest {

    private AppHost host;
    private Activity main;

    @After
    public void tearDown() {
        // Each test calls start() itself, so a failure before that leaves host null.
        if (host != null) {
            host.stop();
        }
    }

    /** Account page: the form's checks, a bad password's alert, then a good one signs in and closes the page. */
    @Test
    public void accountSignInWithBadAndGoodPassword() throws Exception {
        start();
        View form = menu("Account", "AccountMasterFragment");
        assertTrue(host.screenText(main), host.screenText(main).contains("Sign in to watch"));

        signIn(form, "", "");
        assertEquals("Please enter your e-mail address.", error(form, R.id.account_view_username));
        signIn(form, "fan at example", "secret123");
        assertEquals("Please enter a valid e-mail address.", error(form, R.id.account_view_username));
        signIn(form, "fan@example.com", "short");
        assertEquals("The password is not valid.", error(form, R.id.account_view_password));
        // The three invalid inputs above are refused by the form itself, so no request is made and
        // no alert is shown.
        assertNull(host.dialog());

        signIn(form, "fan@example.com", "wrongpass1");
        // The wrong password is refused by the server, whose answer arrives later as an alert.
        waitFor(this::alertShown);
        assertTrue(host.screenText(main), host.screenText(main).contains("The e-mail address or the password is not correct."));
        assertFalse(APIManager.getDefault().isDeviceLinking());
        host.dialog().dismiss();

        signIn(form, "fan@example.com", "secret123");
        waitFor(() -> !(page() instanceof com.garlavo.app.core.ui.fragment.impl.AccountMasterFragment));
        assertEquals("You are signed in.", ShadowToast.getTextOfLatestToast());
        assertEquals("HomeFragment", page().getClass().getSimpleName());
        assertEquals("fan@example.com", APIManager.getDefault().getLinkingUserName());
    }

    /** Forgot password on the account page: sent for a known address, refused for an unknown one. */
    @Test
    public void passwordResetForKnownAndUnknownAddress() throws Exception {
        start();
        View form = menu("Account", "AccountMasterFragment");
        forgot(form, "");
        assertEquals("Please enter your e-mail address.", error(form, R.id.account_view_username));

        forgot(form, "coach@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("We sent you an e-mail to reset your password.", ShadowToast.getTextOfLatestToast());
        // resetsSent lists the addresses the server mailed. It stays at one entry after the
        // unknown address below.
        assertEquals(Collections.singletonList("coach@example.com"), host.backend.accounts.resetsSent);

        forgot(form, "nobody@example.com");
        waitFor(this::alertShown);
        assertTrue(host.screenText(main), host.screenText(main).contains("There is no account with this e-mail address."));
        assertEquals(1, host.backend.accounts.resetsSent.size());
    }

    /** Settings' account row signs out; the session poll keeps a live session and drops one the server forgot. */
    @Test
    public void signOutAndSessionPoll() throws Exception {
        start();
        signIn(menu("Account", "AccountMasterFragment"), "fan@example.com", "secret123");
        waitFor(() -> page() != null && "HomeFragment".equals(page().getClass().getSimpleName()));
        String settings = AppHost.text(menu("Settings", "SettingsFragment"));
        // The first row of Settings shows the signed-in user's name, followed by Sign out.
        assertTrue(settings, settings.startsWith("fan@example.com\nSign out\n"));
        AppHost.click(AppHost.findText(page().getView(), "Sign out"));
        waitFor(() -> "You are signed out.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(APIManager.getDefault().isDeviceLinking());
        assertTrue(AppHost.text(page().getView()), AppHost.text(page().getView()).startsWith("Sign in\n"));

        signIn(menu("Account", "AccountMasterFragment"), "fan@example.com", "secret123");
        waitFor(() -> page() != null && "HomeFragment".equals(page().getClass().getSimpleName()));
        assertTrue(poll(null));
        // the server restarts and forgets its sessions: the next poll signs the app out
        BackendServer restarted = BackendServer.fromCheckout();
        int port = host.backend.getPort();
        host.backend.stop();
        restarted.start(port);
        try {
            assertFalse(poll("Your session has expired. Please sign in again."));
        } finally {
            // host does not know this server, so it is stopped here and not by tearDown.
            restarted.stop();
        }
    }

    /**
     * Menu "Sign in": provider list, the provider's page reports success, purchase is offered and answers unpaid; the
     * provider's mvpdcallback link signs in too.
     */
    @Test
    public void providerSignInThroughThePage() throws Exception {
        start();
        String list = AppHost.text(menu("Sign in", "MvpdSignInMasterFragment"));
        assertTrue(list, list.contains("Home TV\nSign in with your home TV provider.\n"));
        assertTrue(list, list.contains("Mobile\n") && list.contains("Other\n"));
        // Other opens a form and not a provider page. Back returns to the list for the rest of the
        // test.
        AppHost.click(AppHost.findText(page().getView(), "Other"));
        host.runUntil(null, 1000);
        assertTrue(AppHost.text(page().getView()), AppHost.text(page().getView()).contains("Sign in with your provider account"));
        main.onBackPressed();
        host.runUntil(null, 1000);

        WebView web = providerPage("Home TV");
        // The provider page is served by the backend and carries the provider's id.
        assertEquals(host.backend.getHost() + "/provider.html?id=tigoh", shadowOf(web).getLastLoadedUrl());
        callBridge(web, "mvpd", "success", "tigoh", "tigoh");
        // signed in with no subscription: the provider's purchase page opens in the same view
        waitFor(() -> shadowOf(web).getLastLoadedUrl().endsWith("&purchase=true"));
        assertEquals("tigoh", APIManager.getDefault().getLinkingUserName());
        // The token is stored after the sign-in answer, asynchronously, so this waits for it.
        waitFor(() -> APIManager.getDefault().hasStoredOauthToken());
        assertTrue(APIManager.getDefault().hasStoredOauthToken());
        callBridge(web, "purchase", "failed", "unpaid", "Purchases are not available.");
        host.runUntil(null, 1000);
        assertTrue(AppHost.text(page().getView()), AppHost.text(page().getView()).contains("Select your TV provider"));
        // the provider sign-in holds a session, so the poll keeps it
        assertTrue(poll(null));

        // a page that reports a failure leaves the user signed out, back on the list
        APIManager.getDefault().mvpdLogout();
        callBridge(providerPage("Mobile"), "mvpd", "failed", "notsignedin", "Not signed in.");
        host.runUntil(null, 1000);
        assertFalse(APIManager.getDefault().isDeviceLinking());
        assertTrue(AppHost.text(page().getView()), AppHost.text(page().getView()).contains("Select your TV provider"));

        // the provider's link back to the app reaches the running main screen, whose open sign-in page signs in
        String result = URLEncoder.encode(host.backend.getHost() + "/nls/secure/oauth/tigoh", "UTF-8");
        assertSame(main, host.launch(Uri.parse("garlavosports://mvpdcallback/" + result)));
        waitFor(() -> APIManager.getDefault().isDeviceLinking());
        assertEquals("tigoh", APIManager.getDefault().getStoredMvpdId());
    }

    /** Settings' purchase row (signed in with a provider, no subscription) opens the purchase page, which answers unpaid. */
    @Test
    public void purchasePageAnswersUnpaid() throws Exception {
        start();
        // Purchase is offered only once a provider sign-in exists.
        assertFalse(AppHost.text(menu("Settings", "SettingsFragment")).contains("Purchase"));
        menu("Sign in", "MvpdSignInMasterFragment");
        callBridge(providerPage("Home TV"), "mvpd", "success", "tigoh", "tigoh");
        waitFor(() -> APIManager.getDefault().hasStoredOauthToken());

        String settings = AppHost.text(menu("Settings", "SettingsFragment"));
        assertTrue(settings, settings.startsWith("Home TV\nSign out\n") && settings.contains("Purchase"));
        AppHost.click(AppHost.findText(page().getView(), "Purchase"));
        host.runUntil(null, 2000);
        assertEquals("MvpdPurchaseWebViewFragment", page().getClass().getSimpleName());
        WebView web = AppHost.find(page().getView(), WebView.class);
        assertEquals(host.backend.getHost() + "/provider.html?id=tigoh&purchase=true", shadowOf(web).getLastLoadedUrl());
        callBridge(web, "purchase", "failed", "unpaid", "Purchases are not available.");
        // The toast is posted to the main looper, so the looper runs once before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("Purchases are not available.", ShadowToast.getTextOfLatestToast());
    }

    /** Settings rows: sign-in, app info, terms in the browser page; the testing screen switches the terms to staging. */
    @Test
    public void settingsAppInfoTermsAndTestingScreen() throws Exception {
        start();
        // The exact row list of the signed-out state, in order.
        assertEquals("Sign in\nNotification\nApp info\nTerms of service\nPrivacy policy\nTesting\n",
                AppHost.text(menu("Settings", "SettingsFragment")));

        AppHost.click(AppHost.findText(page().getView(), "Sign in"));
        host.runUntil(null, 1000);
        assertEquals("MvpdSignInMasterFragment", page().getClass().getSimpleName());
        back();

        AppHost.click(AppHost.findText(page().getView(), "App info"));
        host.runUntil(null, 1000);
        assertEquals("AppInfoFragment", page().getClass().getSimpleName());
        assertTrue(AppHost.text(page().getView()), AppHost.text(page().getView()).startsWith("Version\n1  (1.0)\nBuild number\n1.0\n"));
        back();

        assertEquals(host.backend.getHost() + "/tos.html", openTerms());
        back();

        AppHost.click(AppHost.findText(page().getView(), "Testing"));
        // The testing screen is an activity of its own, and runUntil returns it once it is
        // started.
        Activity testing = host.runUntil(TestingActivity.class, 3000);
        assertTrue(String.valueOf(testing), testing instanceof TestingActivity);
        View groups = testing.findViewById(android.R.id.content);
        assertTrue(AppHost.text(groups), AppHost.text(groups).contains("Web pages\nDefault\nStaging\n"));
        // This choice changes the web pages' base for the whole process, which is why it is reset
        // at the end.
        AppHost.click(AppHost.findText(groups, "Staging"));
        testing.onBackPressed();
        host.runUntil(null, 1000);
        assertEquals(host.backend.getHost() + "/staging/tos.html", openTerms());
        // back to the default for the tests that follow in this process
        com.garlavo.engine.application.config2.ConfigManager.getInstance().setTestingValue("web", null);
    }

    /** Menu "Website" opens the browser page; a news article's link opens BrowserActivity. */
    @Test
    public void websiteAndArticleLinkOpenTheBrowser() throws Exception {
        start();
        WebView web = AppHost.find(menu("Website", "BrowserFragment"), WebView.class);
        assertEquals(host.backend.getHost() + "/site.html", shadowOf(web).getLastLoadedUrl());

        menu("News", "NewsFragment");
        AppHost.click(AppHost.findText(page().getView(), "North City stay top after late winner"));
        host.runUntil(null, 1000);
        // The link is a span inside the article text. Calling its onClick runs what a tap on those
        // words would run.
        ClickableSpan link = link(page().getView(), "the club site");
        assertNotNull(link);
        link.onClick(page().getView());
        Activity browser = host.runUntil(BrowserActivity.class, 3000);
        assertTrue(String.valueOf(browser), browser instanceof BrowserActivity);
        web = AppHost.find(browser.findViewById(R.id.fragment_content), WebView.class);
        assertEquals(host.backend.getHost() + "/site.html", shadowOf(web).getLastLoadedUrl());
    }

    private void start() throws Exception {
        host = AppHost.start(0);
        main = host.launch(null);
    }

    private Fragment page() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    /** Taps the menu item (scrolling the menu to it) and returns the page's view, checking the page's class. */
    private View menu(String item, String pageClass) {
        // The menu is opened first so that openPage can reach the item.
        host.openMenu(main);
        host.openPage(main, item);
        host.runUntil(null, 2000);
        // The menu item is the assert's message, so a failure names the item that opened the wrong
        // page.
        assertEquals(item, pageClass, page().getClass().getSimpleName());
        return page().getView();
    }

    private void back() {
        main.onBackPressed();
        host.runUntil(null, 1000);
    }

    private String openTerms() {
        AppHost.click(AppHost.findText(page().getView(), "Terms of service"));
        host.runUntil(null, 1000);
        assertEquals("BrowserFragment", page().getClass().getSimpleName());
        return shadowOf(AppHost.find(page().getView(), WebView.class)).getLastLoadedUrl();
    }

    private void signIn(View form, String user, String password) {
        ((TextView) form.findViewById(R.id.account_view_username)).setText(user);
        ((TextView) form.findViewById(R.id.account_view_password)).setText(password);
        AppHost.click(form.findViewById(R.id.account_view_signin_btn));
    }

    private void forgot(View form, String user) {
        ((TextView) form.findViewById(R.id.account_view_username)).setText(user);
        AppHost.click(form.findViewById(R.id.account_view_forgot_password));
    }

    private static String error(View form, int id) {
        // A field with no error gives the string "null".
        return String.valueOf(((TextView) form.findViewById(id)).getError());
    }

    /** Taps the provider and returns the page's WebView, with the bridge the app registered on it. */
    private WebView providerPage(String provider) {
        AppHost.click(AppHost.findText(page().getView(), provider));
        host.runUntil(null, 2000);
        // the provider's details come from the backend first: wait for the page
        long end = System.currentTimeMillis() + 10000;
        while (AppHost.find(page().getView(), WebView.class) == null && System.currentTimeMillis() < end) {
            // Short steps, so the loop notices the WebView soon after it appears.
            host.runUntil(null, 200);
        }
        WebView web = AppHost.find(page().getView(), WebView.class);
        // Without the bridge registered under this name, callBridge could not reach the app.
        assertNotNull(shadowOf(web).getJavascriptInterface("AndroidFunction"));
        return web;
    }

    /** Calls AndroidFunction.WebViewCallback(...) as the page's script does, on a thread of its own. */
    private void callBridge(WebView web, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidFunction");
        // The bridge method takes exactly four Strings, so callers pass four arguments.
        // setAccessible lets invoke work even if the bridge's class is not public.
        Method callback = bridge.getClass().getMethod("WebViewCallback", String.class, String.class, String.class, String.class);
        callback.setAccessible(true);
        Exception[] failure = new Exception[1];
        // The page's script calls the bridge off the main thread, so the call is made on a thread
        // of its own. join waits for it, and the failure it caught is rethrown here.
        Thread page = new Thread(() -> {
            try {
                callback.invoke(bridge, (Object[]) args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        page.start();
        page.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        // Runs the main-thread work the bridge posted.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the app's check-games poll now; returns whether the app is still signed in (and checks the toast). */
    private boolean poll(String toast) throws InterruptedException {
        // Cleared so that a toast from an earlier step is not taken for this poll's toast.
        ShadowToast.reset();
        APIManager.getDefault().startCheckGames(null, null, null, true);
        if (toast != null) {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        } else {
            // With no toast expected, the app runs for 1.5 s and must show none.
            host.runUntil(null, 1500);
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        return APIManager.getDefault().isDeviceLinking();
    }

    private boolean alertShown() {
        return host.dialog() instanceof AlertDialog;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // waitFor does not fail on a timeout; its callers assert afterwards. The last idle runs
        // what the final step posted.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The clickable span over the given words in a text under the view. */
    private static ClickableSpan link(View view, String words) {
        // Searches depth first and returns the first span found.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            int at = text.toString().indexOf(words);
            // When the words are absent there are no spans. Otherwise only spans over the words'
            // range count.
            ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : text.getSpans(at, at + words.length(), ClickableSpan.class);
            if (spans.length > 0) {
                return spans[0];
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ClickableSpan found = link(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
