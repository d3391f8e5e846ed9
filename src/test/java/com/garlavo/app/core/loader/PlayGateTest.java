package com.garlavo.app.core.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;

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

import com.garlavo.app.core.loader.AccessChecker.AccessState;
import com.garlavo.app.core.loader.AccessChecker.ContentRequest.ContentType;

/**
 * The play gate: AccessChecker asks the backend stand-in for a game's or channel's details and turns its noAccess
 * and blackout into the state the app acts on (player, sign-in, purchase, blackout message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayGateTest.TestApplication.class)
public class PlayGateTest {

    /** The engine's application with the NLS services module, as NMTBaseApplication registers it. */
    public static class TestApplication extends BaseApplication {
        @Override
        protected void registerModules() {
            // The engine's modules are registered first, then the NLS services module is added on
            // top under its key.
            super.registerModules();
            registerModule("app.manager.nlservice", new APIManager());
        }
    }

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so back-to-back runs don't collide.
        backend = BackendServer.fromCheckout();
        backend.start(0);
        // what the launch job applies once it has fetched config.json
        ConfigManager.getInstance().setConfiguration(new JsonConfigLoader(backend.data("config.json"),
                ConfigManager.ConfigAccess.getValueFactory()).load(), null);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp starts a fresh server.
        backend.stop();
    }

    @Test
    public void freePaidAndBlackedOutContent() throws Exception {
        AccessChecker checker = new AccessChecker(RuntimeEnvironment.getApplication(), new LoaderState());
        // games are looked up by the seo name the schedule gives
        assertEquals(AccessState.ACCESS, check(checker, ContentType.GAME, "1001", "north-city-v-south-united"));
        // paid and nobody signed in: the sign-in path
        assertEquals(AccessState.NOT_LOGIN, check(checker, ContentType.GAME, "1002", "east-rovers-v-west-athletic"));
        // a blackout wins over everything else
        assertEquals(AccessState.BLACKOUT, check(checker, ContentType.GAME, "1004", "south-united-v-east-rovers"));

        // Channels are looked up by id alone, so the seo name is null.
        assertEquals(AccessState.ACCESS, check(checker, ContentType.CHANNEL, "1", null));
        assertEquals(AccessState.NOT_LOGIN, check(checker, ContentType.CHANNEL, "sportsplus", null));
        assertEquals(AccessState.BLACKOUT, check(checker, ContentType.CHANNEL, "3", null));
    }

    /**
     * Runs one access check and waits up to 10 s of wall time for its first result.
     */
    private static AccessState check(AccessChecker checker, ContentType type, String id, String gameId)
            throws InterruptedException {
        // Set from the callback and read by the loop below; the AtomicReference makes the value
        // visible to this loop whichever thread sets it.
        final AtomicReference<AccessState> state = new AtomicReference<>();
        checker.checkAccess(new AccessChecker.ContentRequest(type, id, gameId), new ResultCallback<AccessState>() {
            @Override
            public void onStart2(TaskState s) {
            }

            @Override
            public void onResult(AccessState result, TaskState s) {
                // compareAndSet keeps the first result if the callback fires more than once.
                state.compareAndSet(null, result);
            }

            // Errors are dropped, so a check that fails shows up as the "no answer" failure after
            // 10 s.
            @Override
            public void onError(TaskState s) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (state.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // Runs whatever is queued on the main looper so anything the check posts there can
            // execute; the 20 ms sleep gives background work time between passes.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return state.get();
    }
}
