/*
 * Runs the account flows through AccountLinkLoader and DeviceLinkService to the default
 * APIManager, with a BackendServer started for each test and the configuration read from its
 * config.json. The loader answers through listener callbacks, so each helper idles the main looper
 * until a first success or error message arrives, prefixed to tell them apart. Sign-in state is
 * then checked directly on APIManager, the same instance the service was given, and password
 * resets through the server's record of e-mails sent. The form test calls FormValidator on a bare
 * TextView without any network.
 */
package com.garlavo.app.core.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.ChromecastManager;
import com.garlavo.app.core.injection.DeviceLinkService;
import com.garlavo.app.core.ui.fragment.impl.FormValidator;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.engine.application.config2.ConfigManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Account sign-in: AccountLinkLoader -> DeviceLinkService -> APIManager against the backend stand-in (sign-in,
 * password reset, session poll, sign-out), and the form's own checks before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountSignInTest.TestApplication.class)
public class AccountSignInTest {

    /** The engine's application with the NLS services and cast modules, as NMTBaseApplication registers them. */
    public static class TestApplication extends BaseApplication {
        @Override
        protected void registerModules() {
            super.registerModules();
            registerModule("app.manager.nlservice", new APIManager());
            registerModule("app.manager.chromecast", new ChromecastManager());
        }
    }

    private BackendServer backend;
    private AccountLinkLoader loader;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.fromCheckout();
        backend.start(0);
        // The configuration is loaded from the server's own config.json, with no source given,
        // before any manager is used.
        ConfigManager.getInstance().setConfiguration(new JsonConfigLoader(backend.data("config.json"),
                ConfigManager.ConfigAccess.getValueFactory()).load(), null);
        DeviceLinkService service = new DeviceLinkService();
        // The apiManager field is set through reflection to APIManager.getDefault(), the same
        // instance the tests query, so the state the service changes at sign-in is what the
        // assertions see.
        Field api = DeviceLinkService.class.getDeclaredField("apiManager");
        api.setAccessible(true);
        api.set(service, APIManager.getDefault());
        loader = new AccountLinkLoader();
        // The loader's accountService is assigned directly to that service, so every call in the
        // tests goes through it.
        loader.accountService = service;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signInPollAndSignOut() throws Exception {
        APIManager api = APIManager.getDefault();
        String refused = signIn("fan@example.com", "wrongpass1");
        // A refused sign-in leaves no partial state: the linking flag and the polled session both
        // stay off.
        assertTrue(refused, refused.startsWith("error:"));
        assertFalse(api.isDeviceLinking());
        assertFalse(api.checkSession().isLoggedIn());

        assertEquals("success:You are signed in.", signIn("fan@example.com", "secret123"));
        // Idling the main looper runs whatever the sign-in posted there before the linking state
        // is read.
        ShadowLooper.idleMainLooper();
        assertTrue(api.isDeviceLinking());
        assertEquals("fan@example.com", api.getLinkingUserName());
        // the session cookie set at sign-in goes with the poll
        assertTrue(api.checkSession().isLoggedIn());

        // Signing out clears both the local linking flag and the server session.
        assertTrue(api.logout().isSuccess());
        assertFalse(api.isDeviceLinking());
        assertFalse(api.checkSession().isLoggedIn());
    }

    @Test
    public void passwordResetForKnownAndUnknownAddresses() throws Exception {
        assertEquals("success:We sent you an e-mail to reset your password.", reset("coach@example.com"));
        // The known address is recorded as a reset e-mail sent.
        assertEquals("[coach@example.com]", backend.accounts.resetsSent.toString());
        String unknown = reset("nobody@example.com");
        assertTrue(unknown, unknown.startsWith("error:"));
        // The unknown address adds nothing, so the record still holds the one earlier entry.
        assertEquals(1, backend.accounts.resetsSent.size());
    }

    @Test
    public void formChecksBeforeSending() {
        TextView field = new TextView(RuntimeEnvironment.getApplication());
        // An empty field with the flag true is rejected and gets an error set on the view.
        assertNull(FormValidator.validateEmail(field, true));
        assertTrue(field.getError() != null);
        field.setText("fan at example");
        assertNull(FormValidator.validateEmail(field, false));
        field.setText("fan@example.com");
        assertEquals("fan@example.com", FormValidator.validateEmail(field, false));
        // A valid address returns its text and clears the earlier error.
        assertNull(field.getError());

        field.setText("short");
        assertNull(FormValidator.validatePassword(field));
        field.setText("two words");
        // "two words" is refused although it is as long as "secret123", which is returned below.
        assertNull(FormValidator.validatePassword(field));
        field.setText("secret123");
        assertEquals("secret123", FormValidator.validatePassword(field));
    }

    private String signIn(String user, String password) throws InterruptedException {
        Listener listener = new Listener();
        loader.linkDevice(RuntimeEnvironment.getApplication(), user, password, listener);
        return listener.await();
    }

    private String reset(String email) throws InterruptedException {
        Listener listener = new Listener();
        loader.resetPassword(RuntimeEnvironment.getApplication(), email, listener);
        return listener.await();
    }

    private static class Listener implements AccountLinkLoader.AccountLinkListener {
        /**
         * compareAndSet from null keeps only the first answer; any later onSuccess or onError is
         * ignored.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String message) {
            result.compareAndSet(null, "success:" + message);
        }

        @Override
        public void onError(String message) {
            result.compareAndSet(null, "error:" + message);
        }

        String await() throws InterruptedException {
            // Gives the flow ten seconds of wall-clock time; fail throws, ending the loop on
            // timeout.
            long end = System.currentTimeMillis() + 10000;
            while (result.get() == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no answer");
                }
                // Each round idles the main looper so callbacks posted to it can run, then sleeps
                // 20 ms between checks.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            return result.get();
        }
    }
}
