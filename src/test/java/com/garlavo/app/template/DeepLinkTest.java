/*
 * Drives the app with deep-link URIs through AppHost and checks which activity and which page
 * fragment end up showing. Each test starts its own host and tearDown stops it, so the host field
 * links a test to its teardown. eachKindOfLinkOpensItsTarget records resumed activities in shown
 * to check the cold-start order. It then sends each later link to the running main activity and
 * uses host.await until the page fragment and the screen text match. page finds the fragment in
 * R.id.fragment_page, and gamesOnScreen reads the ids of the game rows visible in that page's
 * list.
 */
package com.garlavo.app.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.ui.ListenableItemHolder;
import com.garlavo.app.template.ui.activity.impl.MainActivity;
import com.garlavo.app.template.ui.fragment.impl.HighlightsDetailFragment;
import com.garlavo.app.template.ui.fragment.impl.HighlightsMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.NewsDetailFragment;
import com.garlavo.app.template.ui.fragment.impl.ScheduleMasterFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links from outside the app: LaunchDispatcherActivity parses them and MainActivity opens their target, through
 * the splash when the app hasn't launched yet; a link it doesn't know opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Null until a test calls AppHost.start; tearDown checks for null, so a test that fails before
     * starting a host has nothing to stop.
     */
    private AppHost host;
    /**
     * Simple class names of activities in the order they resumed, filled by the callback
     * registered in eachKindOfLinkOpensItsTarget; only that test reads it.
     */
    private final List<String> shown = new ArrayList<>();

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void eachKindOfLinkOpensItsTarget() throws Exception {
        host = AppHost.start(0);
        // Registered before the first launch so that the splash's resume is recorded; only
        // onActivityResumed does anything, and the other methods are empty because the interface
        // requires them.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                shown.add(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // before the launch: the splash runs first (the main screen the link asks for finishes at once, without
        // showing), then the schedule scrolled to the game
        Activity main = host.launch(Uri.parse("garlavosports://game?gameId=1003"));
        // Exactly two entries means no other activity resumed between the splash and the main
        // screen during the cold start.
        assertEquals("[SplashActivity, MainActivity]", shown.toString());
        // The schedule fills asynchronously, so await polls until the page is the schedule and
        // game 1003's row lies within the list's visible area, which shows the list scrolled to
        // the linked game.
        host.await(() -> page(main) instanceof ScheduleMasterFragment && gamesOnScreen(main).contains("1003"));

        // the app running: the same main screen takes each link
        assertEquals(main, host.launch(Uri.parse("garlavosports://program?programId=203")));
        // Matching the title text waits for the program's content to load, not just for the detail
        // fragment to be attached.
        host.await(() -> page(main) instanceof HighlightsDetailFragment && host.screenText(main).contains("Meet the new goalkeeper"));

        host.launch(Uri.parse("garlavosports://category?categoryId=interviews"));
        host.await(() -> page(main) instanceof HighlightsMasterFragment && host.screenText(main).contains("North City coach after the derby"));
        // The interviews category is filtered, so a highlight that belongs to another category
        // must not be listed.
        assertFalse(host.screenText(main).contains("East Rovers free kick"));
        // a category without programs of its own lists its sub categories
        host.launch(Uri.parse("garlavosports://category?categoryId=seasons"));
        host.await(() -> page(main) instanceof HighlightsMasterFragment && host.screenText(main).contains("Season 2026"));

        host.launch(Uri.parse("garlavosports://news?newsId=503"));
        host.await(() -> page(main) instanceof NewsDetailFragment && host.screenText(main).contains("East Rovers sign a new goalkeeper"));

        // the provider's page sends the app its sign-in result while the sign-in page is open
        host.openMenu(main);
        // Looks up the Sign in row by its text inside the menu master view only, then clicks it.
        AppHost.click(AppHost.findText(main.findViewById(R.id.fragment_menu_master), "Sign in"));
        host.await(() -> page(main) instanceof MvpdSignInMasterFragment);
        // The callback's path carries the URL-encoded backend address ending in the provider id
        // tigoh; encoding keeps its colon and slashes from splitting the link's path.
        String result = URLEncoder.encode(host.backend.getHost() + "/nls/secure/oauth/tigoh", "UTF-8");
        host.launch(Uri.parse("garlavosports://mvpdcallback/" + result));
        // The stored provider id is compared only after isDeviceLinking turns true, i.e. once the
        // callback has been handled.
        host.await(() -> APIManager.getDefault().isDeviceLinking());
        assertEquals("tigoh", APIManager.getDefault().getStoredMvpdId());
        // a news link while the sign-in page is over the news leaves that page
        assertEquals(main, host.launch(Uri.parse("garlavosports://news?newsId=503")));
        // runUntil gets no activity class to wait for and a 1000 ms bound, giving the news link
        // time to act before the page is checked.
        host.runUntil(null, 1000);
        assertTrue(page(main) instanceof MvpdSignInMasterFragment);
    }

    @Test
    public void wrongLinkOpensTheMainScreen() throws Exception {
        host = AppHost.start(0);
        // One link uses the app's scheme with an unknown host, the other an https scheme; both are
        // launched on the same host in turn.
        for (String link : new String[]{"garlavosports://nothing?gameId=1003", "https://example.com/game?gameId=1003"}) {
            Activity main = host.launch(Uri.parse(link));
            // The link is the assertion message, so a failure names the link that misrouted.
            assertTrue(link, main instanceof MainActivity);
            assertEquals(link, "HomeFragment", page(main).getClass().getSimpleName());
        }
    }

    private static Fragment page(Activity main) {
        // Casts to FragmentActivity, so a caller passing any other Activity gets a
        // ClassCastException.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    /** The ids of the games whose rows are on screen. */
    private static List<String> gamesOnScreen(Activity main) {
        // getView is null before the fragment's view exists or after it is destroyed; that case
        // and a missing list both return an empty list, so an await condition stays false instead
        // of throwing.
        View view = page(main).getView();
        RecyclerView list = view == null ? null : (RecyclerView) view.findViewById(R.id.list);
        List<String> ids = new ArrayList<>();
        if (list == null) {
            return ids;
        }
        // Only attached children are examined, so rows already recycled off screen are never seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object data = ((ListenableItemHolder<?>) list.getChildViewHolder(list.getChildAt(i))).getData();
            // A row counts if any part overlaps the list: with a list 1600 high, a row with top
            // -50 and bottom 30 counts, but one with top 1600 does not. Rows whose data is not a
            // UIGame are skipped.
            if (data instanceof UIGame && list.getChildAt(i).getBottom() > 0 && list.getChildAt(i).getTop() < list.getHeight()) {
                ids.add(((UIGame) data).getId());
            }
        }
        return ids;
    }
}
