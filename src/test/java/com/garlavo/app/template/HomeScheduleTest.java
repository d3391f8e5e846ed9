package com.garlavo.app.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.template.ui.activity.impl.MainActivity;
import com.garlavo.app.template.ui.activity.impl.VideoPlayerActivity;
import com.garlavo.app.template.ui.fragment.impl.HomeFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdPurchaseWebViewFragment;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInMasterFragment;
import com.garlavo.app.template.ui.fragment.impl.ScheduleMasterFragment;
import com.garlavo.app.template.ui.holder.LeadsPagerViewHolder;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Home, schedule and the play gate from the app's start against the backend stand-in's games (games.json).
 * The screen is tall enough for every row of a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeScheduleTest {

    private AppHost host;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start(0);
        // No link: a plain start of the app.
        main = host.launch(null);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void homeShowsLeadsTodaysGamesAndHeadlines() throws Exception {
        assertEquals(HomeFragment.class, page().getClass());
        // two leads (the pager loops over them), with the stand-in's images
        ViewPager leads = (ViewPager) page().getView().findViewById(R.id.pager);
        // The adapter repeats the leads, so its count is the number of leads times loopFactor: two
        // leads give 2 × loopFactor pages.
        assertEquals(2 * LeadsPagerViewHolder.loopFactor, leads.getAdapter().getCount());
        host.await(() -> ((ImageView) leads.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // today's games of both leagues, not yesterday's, and the news
        assertNotNull(row("North City", "South United"));
        assertNotNull(row("Harbour Town", "Hills FC"));
        assertEquals(null, row("North City", "East Rovers"));
        String text = host.screenText(main);
        // The screen text puts each text on its own line, so the heading is directly followed by
        // the first headline.
        assertTrue(text, text.contains("News\nNorth City stay top after late winner"));
        // the page's banner, once loaded
        View ad = main.findViewById(R.id.ad_view_container);
        host.await(() -> ad.isShown() && AppHost.text(ad).contains("Ad"));
    }

    @Test
    public void scheduleFilterAndDateNavigationChangeTheGames() throws Exception {
        host.openMenu(main);
        AppHost.click(AppHost.findText(main.findViewById(R.id.fragment_menu_master), "Schedule"));
        // this week's games of every league (today's, as the week's other days depend on the weekday)
        host.await(() -> page() instanceof ScheduleMasterFragment && row("North City", "South United") != null);
        assertNotNull(row("Harbour Town", "Hills FC"));
        // Kept to tell when the date arrows have changed the range and when they are back on this
        // week.
        String week = range();

        // the Cup's
        shadowOf(main).clickMenuItem(R.id.vertical_drawer_filter);
        // Gives the filter drawer time to open before its "Cup" entry is looked up.
        host.runUntil(null, 1000);
        AppHost.click(AppHost.findText(page().getView(), "Cup"));
        host.await(() -> row("North City", "South United") == null && row("Harbour Town", "Hills FC") != null);

        // the week before last has none; forward again to this week's Cup game
        AppHost.click(page().getView().findViewById(R.id.schedule_arrow_left));
        host.await(() -> !week.equals(range()));
        String lastWeek = range();
        AppHost.click(page().getView().findViewById(R.id.schedule_arrow_left));
        host.await(() -> !lastWeek.equals(range()) && host.screenText(main).contains("No games scheduled."));
        AppHost.click(page().getView().findViewById(R.id.schedule_arrow_right));
        host.await(() -> lastWeek.equals(range()));
        AppHost.click(page().getView().findViewById(R.id.schedule_arrow_right));
        host.await(() -> week.equals(range()) && row("Harbour Town", "Hills FC") != null);
        // The Cup filter survives the date navigation.
        assertEquals(null, row("North City", "South United"));
    }

    @Test
    public void tappingAGamePassesThePlayGate() throws Exception {
        // free: the player
        tap(row("North City", "South United"));
        host.await(() -> host.top() instanceof VideoPlayerActivity);
        // Closes the player so the next tap lands on the main screen.
        host.top().finish();
        // paid, nobody signed in: the sign-in page
        tap(row("East Rovers", "West Athletic"));
        host.await(() -> page().getClass() == MvpdSignInMasterFragment.class);
        main.onBackPressed();
        host.await(() -> page().getClass() == HomeFragment.class);
        // blacked out: the message
        tap(row("South United", "East Rovers"));
        host.await(() -> "This content isn't available in your area.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeFragment.class, page().getClass());

        // signed in without the subscription: the purchase page
        assertTrue(APIManager.getDefault().deviceLinking("fan@example.com", "secret123").isSuccess());
        tap(row("East Rovers", "West Athletic"));
        host.await(() -> page().getClass() == MvpdPurchaseWebViewFragment.class);
        main.onBackPressed();
        host.await(() -> page().getClass() == HomeFragment.class);
        // subscribed: the player
        host.backend.accounts.subscribe("fan@example.com");
        tap(row("East Rovers", "West Athletic"));
        host.await(() -> host.top() instanceof VideoPlayerActivity);
    }

    /** Taps as a user does, a while after the last tap (a row takes no second tap within 0.6 s). */
    private static void tap(View view) throws InterruptedException {
        // Longer than the 0.6 s in which a row ignores a second tap.
        Thread.sleep(700);
        AppHost.click(view);
    }

    private Fragment page() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    private String range() {
        return ((TextView) page().getView().findViewById(R.id.date_range)).getText().toString();
    }

    /** The shown list row of the game between the two teams (home first), or null. */
    private View row(String home, String away) {
        // The trailing newline makes a name match only a whole line, not the start of a longer
        // line.
        return find(page().getView(), home + "\n", away + "\n");
    }

    private static View find(View view, String home, String away) {
        // A shown direct child of a RecyclerView is one row; the search stops there and does not
        // look inside it.
        if (view.getParent() instanceof RecyclerView && view.isShown()) {
            String text = AppHost.text(view);
            int at = text.indexOf(home);
            // The away team must come after the home team: a row reading "South United\nEast
            // Rovers\n" matches row("South United", "East Rovers") but not the reverse.
            return at >= 0 && text.indexOf(away, at + home.length()) > 0 ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), home, away);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
