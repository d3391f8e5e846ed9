package com.garlavo.app.template.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.garlavo.app.template.AppHost;
import com.garlavo.app.template.R;
import com.garlavo.media.control.VideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * News, highlights and standings from the app's start: the drawer menu opens each page, and the user's taps run
 * the jobs against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsHighlightsStandingsUiTest {

    private AppHost host;
    private Activity main;
    private Intent sent;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. A launch with no URI opens the main screen
        // plainly.
        host = AppHost.start(0);
        main = host.launch(null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * News lists the feed (midnight as 00:00); an item opens its detail, whose share carries the article's image and
     * the short link, or the long one when the shortener is down.
     */
    @Test
    public void newsItemOpensAndShares() throws Exception {
        String list = menu("News", "NewsFragment");
        assertTrue(list, list.contains("North City stay top after late winner") && list.contains("Fri, 11 Dec 2026 00:00"));
        AppHost.click(AppHost.findText(page().getView(), "Harbour Town reach the Cup final"));
        // A null class waits for no particular activity; it only runs the app for up to 2 s.
        host.runUntil(null, 2000);
        assertEquals("NewsDetailFragment", page().getClass().getSimpleName());
        assertTrue(host.screenText(main), host.screenText(main).contains("Harbour Town beat Hills FC on penalties")
                && host.screenText(main).contains("Fri, 11 Dec 2026 00:00"));

        String text = share();
        String shortLink = host.backend.getHost() + "/s/1";
        // The text ends with the sign-off line followed by the short link.
        assertTrue(text, text.contains("Sent from Garlavo Sports\n" + shortLink));
        // the picture the page loaded, not default.jpg (the splash art)
        assertEquals("Northwind Play.jpg", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        String longLink = host.backend.getHost() + "/share/applinks/garlavosports/Harbour%20Town%20reach%20the%20Cup%20final/news?newsId=502";
        assertEquals(longLink, host.backend.shortener.expand(shortLink));

        // The app shares host.backend's shortener, so this switch takes effect on the next share.
        host.backend.shortener.down = true;
        text = share();
        assertTrue(text, text.contains(longLink));
    }

    /**
     * Highlights: a category from the filter drawer lists its programs, the next page when the list's end shows; a
     * search finds programs by their words, one that matches nothing shows the empty state, back returns to the
     * former list; a program opens its detail, whose play button opens the publish point's stream (or says that an
     * unknown program can't play).
     */
    @Test
    public void highlightsCategoryPagesSearchAndProgram() throws Exception {
        menu("Highlights", "HighlightsMasterFragment");
        action(R.id.vertical_drawer_filter);
        AppHost.click(AppHost.findText(page().getView(), "Goals"));
        host.runUntil(null, 2000);
        RecyclerView list = (RecyclerView) page().getView().findViewById(R.id.list);
        // the first page's paging row came into view and brought the second page: 8 programs and a paging row
        assertEquals(9, list.getAdapter().getItemCount());
        assertTrue(host.screenText(main), host.screenText(main).contains("North City late winner against South United"));
        // Position 8 is the paging row. The third page brings 109 and no paging row, since none
        // remain. That makes 9 programs (4 + 4 + 1), so the count stays 9.
        list.scrollToPosition(8);
        host.runUntil(null, 2000);
        assertEquals(9, list.getAdapter().getItemCount());
        assertTrue(host.screenText(main), host.screenText(main).contains("Goal of the month"));

        search("north city");
        String found = host.screenText(main);
        assertTrue(found, found.contains("North City coach after the derby") && found.contains("The 1998 derby"));
        // The search results replace the category's list instead of adding to it.
        assertFalse(found, found.contains("Goal of the month"));
        search("volleyball");
        assertTrue(host.screenText(main), host.screenText(main).contains("No content available."));
        // Back returns to the "north city" results. "North City coach after the derby" (201) is in
        // those results, not in the Goals list.
        main.onBackPressed();
        host.runUntil(null, 2000);
        assertTrue(host.screenText(main), host.screenText(main).contains("North City coach after the derby"));

        AppHost.click(AppHost.findText(page().getView(), "North City team goal"));
        host.runUntil(null, 2000);
        assertEquals("HighlightsDetailFragment", page().getClass().getSimpleName());
        assertTrue(host.screenText(main), host.screenText(main).contains("Twenty passes before the finish."));
        AppHost.click(page().getView().findViewById(R.id.page_detail_play));
        VideoController player = (VideoController) page().getView().findViewById(R.id.video_controller);
        // Play resolves the stream asynchronously, so this waits up to 10 s for the media request.
        long end = System.currentTimeMillis() + 10000;
        while (player.getMediaRequest() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(player.getMediaRequest());
        // The stream comes from the program's publish point on the backend host. This is program
        // 107, the one tapped above.
        assertEquals(host.backend.getHost() + "/streams/video-107/master.m3u8", player.getMediaRequest().getUri());
        assertTrue(page().getView().findViewById(R.id.video).isShown());

        // a program the backend doesn't know: its player says that it can't play
        assertEquals(main, host.launch(Uri.parse("garlavosports://program?programId=987")));
        AppHost.click(page().getView().findViewById(R.id.page_detail_play));
        host.await(() -> host.screenText(main).contains("The video can't be played now."));
    }

    /** Standings show the first league's table; the filter drawer switches to another league's. */
    @Test
    public void standingsSwitchByLeague() throws Exception {
        String premier = menu("Standings", "StandingsMasterFragment");
        assertTrue(premier, premier.contains("West Athletic\n4\n1\n3\n0\n6"));
        action(R.id.vertical_drawer_filter);
        AppHost.click(AppHost.findText(page().getView(), "Cup"));
        host.runUntil(null, 2000);
        String cup = host.screenText(main);
        assertTrue(cup, cup.contains("Harbour Town\n2\n1\n1\n0\n4"));
        assertFalse(cup, cup.contains("West Athletic"));
    }

    // ---- helpers

    private Fragment page() {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    /** Picks a menu item and returns the page's text. */
    private String menu(String item, String pageClass) {
        host.openPage(main, item);
        host.runUntil(null, 2000);
        assertEquals(pageClass, page().getClass().getSimpleName());
        return host.screenText(main);
    }

    private Menu actionBarMenu() {
        return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
    }

    /** Taps an action bar item. */
    private void action(int id) {
        // performIdentifierAction returns false if the item is missing or not handled, so the
        // assert catches a menu without it.
        assertTrue(actionBarMenu().performIdentifierAction(id, 0));
        host.runUntil(null, 1000);
    }

    /** Types a query in the action bar's search and submits it. */
    private void search(String query) {
        MenuItem item = actionBarMenu().findItem(R.id.highlights_search);
        // The action view is expanded first so the SearchView is live. setQuery(..., true) also
        // submits the query.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        host.runUntil(null, 2000);
    }

    /** Taps Share and returns the text of the chooser the app starts (its intent in sent). */
    private String share() throws InterruptedException {
        // not through host.runUntil, which would take the chooser as leaving the app
        assertTrue(actionBarMenu().performIdentifierAction(R.id.menu_item_share, 0));
        long end = System.currentTimeMillis() + 10000;
        Intent chooser;
        while ((chooser = shadowOf(main).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no share chooser");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Kept so that the test can check the shared image in EXTRA_STREAM.
        sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return String.valueOf(sent.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }
}
