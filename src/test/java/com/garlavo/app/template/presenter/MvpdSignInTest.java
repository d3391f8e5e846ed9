/*
 * Drives the TV-provider sign-in through MvpdSignInPresenter against a BackendServer that setUp
 * starts fresh for each test, after applying that server's config.json to ConfigManager and giving
 * the presenter a new MvpdService by direct field assignment. The single test is one chain in
 * which each step uses the result of the previous one: the first provider from the list is used to
 * open its page, the sign-in it reports makes APIManager link the device and fetch a token, and
 * the same provider is then used for the purchase page. Answers arrive through Result, whose await
 * pumps the main looper until the first answer is recorded.
 */
package com.garlavo.app.template.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.injection.MvpdService;
import com.garlavo.app.core.loader.AccountSignInTest;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.template.bean.UISubscription;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInProviderFragment;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;

import java.util.List;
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
 * TV-provider sign-in: MvpdSignInPresenter -> MvpdService -> APIManager against the backend stand-in (provider
 * list, the provider page to open, the sign-in the page reports, the subscription check and the purchase page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountSignInTest.TestApplication.class)
public class MvpdSignInTest {

    private BackendServer backend;
    private MvpdSignInPresenter presenter;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.fromCheckout();
        // URLs in the assertions are built from backend.getHost(), so they hold whatever address
        // the server ends up on.
        backend.start(0);
        ConfigManager.getInstance().setConfiguration(new JsonConfigLoader(backend.data("config.json"),
                ConfigManager.ConfigAccess.getValueFactory()).load(), null);
        presenter = new MvpdSignInPresenter(RuntimeEnvironment.getApplication(), new LoaderState());
        // Set by hand rather than injected; without it the presenter's load calls have no service
        // to go through.
        presenter.mvpdService = new MvpdService();
    }

    @After
    public void tearDown() {
        // The presenter is released while the server is still up, then the server is stopped.
        presenter.release();
        backend.stop();
    }

    @Test
    public void providerSignInSubscriptionAndPurchase() throws Exception {
        Result<List<MvpdSignInProviderFragment.ProviderItem>> providers = new Result<>();
        presenter.loadProviders(providers);
        // await can be called again and again: Result keeps only the first answer, so later calls
        // return the same list.
        assertEquals(3, providers.await().size());
        assertEquals("tigoh", providers.await().get(0).mvpd.getId());

        Result<V5ProviderInfo> page = new Result<>();
        presenter.loadProviderInfo(providers.await().get(0).mvpd, false, page);
        assertEquals(backend.getHost() + "/provider.html?id=tigoh", page.await().getRedirectUrl());

        // what the page's AndroidFunction.WebViewCallback(.., "success", id, name) leads to
        APIManager api = APIManager.getDefault();
        api.mvpdLoginSuccess("mvpd", "tigoh", "tigoh", null);
        // The sign-in report posts work to the main looper; running it here lets isDeviceLinking
        // see the result.
        ShadowLooper.idleMainLooper();
        assertTrue(api.isDeviceLinking());
        // then the provider's refresh token is fetched in the background (/secure/oauth/{id})
        long end = System.currentTimeMillis() + 10000;
        // The token arrives from a background request, so poll every 20 ms for up to 10 s; the
        // assert after the loop fails if the deadline passed first.
        while (!api.hasStoredOauthToken() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(api.hasStoredOauthToken());

        // no subscription: purchase is offered, and the purchase page answers unpaid
        Result<UISubscription> subscription = new Result<>();
        presenter.loadSubscription(subscription);
        assertFalse(subscription.await().hasSubscription());
        Result<V5ProviderInfo> purchase = new Result<>();
        // Same provider with the purchase flag set: the redirect gains "&purchase=true" over the
        // sign-in page's URL.
        presenter.loadProviderInfo(providers.await().get(0).mvpd, true, purchase);
        assertEquals(backend.getHost() + "/provider.html?id=tigoh&purchase=true", purchase.await().getRedirectUrl());
    }

    private static class Result<T> implements ResultCallback<T> {
        /**
         * Typed Object because it holds either the result or, on error, the TaskState, and await
         * tells them apart by type.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onStart2(TaskState state) {
        }

        @Override
        public void onResult(T result, TaskState state) {
            // compareAndSet keeps only the first answer. A null result is never recorded, so await
            // keeps waiting as if no answer had come.
            value.compareAndSet(null, result);
        }

        @Override
        public void onError(TaskState state) {
            value.compareAndSet(null, state);
        }

        @SuppressWarnings("unchecked")
        T await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (value.get() == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no answer");
                }
                // Pumps the main looper on each round, so answers posted there are delivered while
                // the test thread waits.
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // An error answer fails the test with the TaskState's text instead of being returned
            // as a result.
            if (value.get() instanceof TaskState) {
                fail("error " + value.get());
            }
            return (T) value.get();
        }
    }
}
