/*
 * Checks the loaders and presenters that TigoApplication.injectWith gives to the highlights, news
 * and standings pages, against a BackendServer that setUp starts fresh for each test, after
 * applying that server's config.json to ConfigManager. Each load hands a Result callback to a
 * loader or presenter and then blocks in await or awaitError, which pump the main looper until the
 * first answer is recorded. The ids and rows helpers reduce the entries to strings, so that whole
 * lists can be compared at once. The share checks drive DetailPageHolder on a bare Robolectric
 * activity and read the text from the chooser intent that the activity records.
 */
package com.garlavo.app.template.ui.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.garlavo.app.core.bean.UICategory;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.injection.ProgramService;
import com.garlavo.app.template.R;
import com.garlavo.app.template.application.TigoApplication;
import com.garlavo.app.template.bean.UIStanding;
import com.garlavo.app.template.ui.holder.DetailPageHolder;
import com.garlavo.asyncload.LoaderState;
import com.garlavo.engine.application.config.json.JsonConfigLoader;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.ResultCallback;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.services.request.SearchRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Highlights, news and standings against the backend stand-in: the loaders and presenters the pages get injected
 * (Dagger_TigoComponent through the application) and the detail pages' share flow, on the configuration the
 * stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TigoApplication.class)
public class HighlightsNewsStandingsTest {

    private BackendServer backend;
    private TigoApplication app;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.fromCheckout();
        backend.start(0);
        // The application is the TigoApplication named in @Config, so the cast holds and
        // injectWith is available.
        app = (TigoApplication) RuntimeEnvironment.getApplication();
        // what the launch job applies once it has fetched config.json
        ConfigManager.getInstance().setConfiguration(new JsonConfigLoader(backend.data("config.json"),
                ConfigManager.ConfigAccess.getValueFactory()).load(), null);
    }

    @After
    public void tearDown() {
        // Stopped after every test; each test starts its own server, so state such as the
        // shortener's down flag does not carry over.
        backend.stop();
    }

    @Test
    public void highlightsCategoriesPagesSearchAndDetail() throws Exception {
        HighlightsMasterFragment master = app.injectWith(new HighlightsMasterFragment(), new LoaderState(), null);
        // the menu item's category: its sub categories (the drawer's entries) and its own program
        Result<List<UIEntry>> root = new Result<>();
        // Loads the menu category itself: its answer mixes the category's own program with
        // UICategory entries for its sub categories.
        master.contentLoader.loadByName(root, "highlights", ProgramService.LoadMode.FIRST_LOADING);
        List<String> categories = new ArrayList<>();
        for (UIEntry entry : root.await()) {
            if (entry instanceof UICategory) {
                categories.add(((UICategory) entry).getName());
            }
        }
        assertEquals(list("Goals", "Interviews", "Classic matches"), categories);
        // The raw ids show the order: the program "401" comes first, followed by the three
        // sub-category ids whose names were checked above.
        assertEquals(list("401", "goals", "interviews", "classics"), ids(root.get()));

        // a category page by page, newest first, with the paging entry while pages remain
        HighlightsFragment fragment = app.injectWith(new HighlightsFragment(), new LoaderState(), null);
        // Pages of four, plus a paging entry ("+") while more remain. For nine programs: 101–104
        // +, then 105–108 +, then only 109. A pull-down refresh starts over at the first page.
        assertEquals(list("101", "102", "103", "104", "+"), ids(page(fragment, "goals", ProgramService.LoadMode.FIRST_LOADING)));
        assertEquals(list("105", "106", "107", "108", "+"), ids(page(fragment, "goals", ProgramService.LoadMode.PULL_UP_PAGING)));
        assertEquals(list("109"), ids(page(fragment, "goals", ProgramService.LoadMode.PULL_UP_PAGING)));
        assertEquals(list("101", "102", "103", "104", "+"), ids(page(fragment, "goals", ProgramService.LoadMode.PULL_DOWN_REFRESH)));

        // search: every word of the query in the name or description, any case
        Result<List<UIEntry>> found = new Result<>();
        // The words match in any case, and the result order (201, 101, 107, 301) is the order the
        // server returns.
        fragment.contentLoader.loadById(found, SearchRequest.SEARCH_PROGRAMS, ProgramService.LoadMode.FIRST_LOADING, "north CITY");
        assertEquals(list("201", "101", "107", "301"), ids(found.await()));
        UIProgram first = (UIProgram) found.get().get(0);
        assertEquals("North City coach after the derby", first.getName());
        found = new Result<>();
        // Both words must match, so only 301 is found.
        fragment.contentLoader.loadById(found, SearchRequest.SEARCH_PROGRAMS, ProgramService.LoadMode.FIRST_LOADING, "derby snow");
        assertEquals(list("301"), ids(found.await()));
        // no match: the error the pages show as "no content"
        Result<List<UIEntry>> none = new Result<>();
        fragment.contentLoader.loadById(none, SearchRequest.SEARCH_PROGRAMS, ProgramService.LoadMode.FIRST_LOADING, "volleyball");
        // An empty search arrives through onError with DATA_NOT_FOUND rather than as an empty
        // list; awaitError returns that type.
        assertEquals(TaskState.ErrorType.DATA_NOT_FOUND, none.awaitError());

        // a program's detail, with its release date and image
        HighlightsDetailFragment detail = app.injectWith(new HighlightsDetailFragment(), new LoaderState(), null);
        Result<UIProgram> program = new Result<>();
        // The detail loader fetches one program by id; the runtime comes back formatted as minutes
        // and seconds ("6:00").
        detail.detailLoader.loadProgram(program, "203");
        assertEquals("Meet the new goalkeeper", program.await().getName());
        assertEquals("6:00", program.get().getRunTime());
        assertNotNull(program.get().getReleaseDate());
        assertNotNull(program.get().getBigImageUrl());
    }

    @Test
    public void newsListsTheFeedAndSharesShortOrLongLink() throws Exception {
        NewsFragment news = app.injectWith(new NewsFragment(), new LoaderState(), null);
        Result<List<UIEntry>> headlines = new Result<>();
        // The headlines come back as UIEntry objects in feed order, and the first one is reused
        // below for sharing.
        news.presenter.loadGames(headlines);
        assertEquals(list("501", "502", "503", "504", "505", "506"), ids(headlines.await()));
        UIHeadLine headLine = (UIHeadLine) headlines.get().get(0);
        assertEquals("North City stay top after late winner", headLine.getTitle());
        assertNotNull(headLine.getDateObj());

        // share from the detail page: the stand-in's short link for the article's long link
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The holder needs an inflated news detail layout and a real activity; the activity
        // records the chooser the share starts.
        View page = LayoutInflater.from(activity).inflate(R.layout.fragment_news_detail, null);
        DetailPageHolder holder = new DetailPageHolder(page, activity);
        String text = share(activity, holder, headLine);
        // The long link holds the URL-encoded title and the "news?newsId=501" path that share()
        // passes to the holder.
        String longLink = backend.getHost() + "/share/applinks/garlavosports/North%20City%20stay%20top%20after%20late%20winner/news?newsId=501";
        String shortLink = backend.getHost() + "/s/1";
        assertTrue(text, text.contains(shortLink));
        // The short link is checked by having the server's shortener expand it back to the
        // article's long link.
        assertEquals(longLink, backend.shortener.expand(shortLink));

        // the shortener can't be reached: the long link is shared
        backend.shortener.down = true;
        text = share(activity, holder, headLine);
        assertTrue(text, text.contains(longLink));
    }

    @Test
    public void standingsSwitchByLeague() throws Exception {
        StandingsFragment fragment = app.injectWith(new StandingsFragment(), new LoaderState(), null);
        List<UIEntry> premier = standings(fragment, "1");
        assertEquals(14, premier.get(0).getType());
        assertEquals(list("West Athletic 6", "South United 4", "North City 4", "East Rovers 4"), rows(premier));

        List<UIEntry> cup = standings(fragment, "2");
        assertEquals(list("Harbour Town 4", "Hills FC 1"), rows(cup));
        UIStanding harbour = (UIStanding) cup.get(1);
        // Index 1 is taken for Harbour Town because the list starts with an entry that rows()
        // skips as not a UIStanding. The counts come back as strings.
        assertEquals("2", harbour.getPJ());
        assertEquals("1", harbour.getPG());
        assertEquals("1", harbour.getPE());
        assertEquals("0", harbour.getPP());

        // a league without a table: the feed fails and the page shows its error
        Result<List<UIEntry>> unknown = new Result<>();
        fragment.presenter.loadEntries(unknown, "9", false);
        // A league with no table fails as CONNECTION_ERROR, unlike the empty search above, which
        // gives DATA_NOT_FOUND.
        assertEquals(TaskState.ErrorType.CONNECTION_ERROR, unknown.awaitError());
    }

    // ---- helpers

    private List<UIEntry> page(HighlightsFragment fragment, String category, ProgramService.LoadMode mode) throws Exception {
        Result<List<UIEntry>> result = new Result<>();
        fragment.contentLoader.loadByName(result, category, mode);
        return result.await();
    }

    private List<UIEntry> standings(StandingsFragment fragment, String league) throws Exception {
        Result<List<UIEntry>> result = new Result<>();
        fragment.presenter.loadEntries(result, league, false);
        return result.await();
    }

    /** The share text of the chooser the holder starts. */
    private String share(Activity activity, DetailPageHolder holder, UIHeadLine headLine) throws Exception {
        // Simulates choosing the share menu item; a headline without a date gets the current time
        // instead.
        holder.onMenuItemSelected(new RoboMenuItem(R.id.menu_item_share), new LoaderState(), headLine.getTitle(),
                "news?newsId=" + headLine.getId(), headLine.getDateObj() == null ? new Date() : headLine.getDateObj(), null);
        long end = System.currentTimeMillis() + 10000;
        Intent chooser;
        // The chooser starts only after the shortener answers or fails, so poll for up to 10 s.
        // getNextStartedActivity takes each intent off the activity's queue, so a second share()
        // sees only its own chooser.
        while ((chooser = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no share chooser");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The chooser wraps the send intent in EXTRA_INTENT. A missing text becomes "null", and
        // the contains assertions then fail showing it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }

    private static List<String> rows(List<UIEntry> entries) {
        List<String> rows = new ArrayList<>();
        for (UIEntry entry : entries) {
            // Rows that are not UIStanding entries are skipped, so the result is only the team
            // lines, as "name points".
            if (entry instanceof UIStanding) {
                rows.add(((UIStanding) entry).getTeamName() + " " + ((UIStanding) entry).getPTS());
            }
        }
        return rows;
    }

    /** Entry ids in order; "+" for the paging entry. */
    private static List<String> ids(List<UIEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (UIEntry entry : entries) {
            // The paging entry's id is replaced by "+" so that assertions can mark where another
            // page follows.
            ids.add(entry.getType() == UIEntry.TYPE_PAGING_LOADING ? "+" : entry.getId());
        }
        return ids;
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    /** Records a task's result or error; await runs the main looper until one arrives (10 s at most). */
    private static class Result<T> implements ResultCallback<T> {
        private final AtomicReference<T> result = new AtomicReference<>();
        /**
         * Result and error are kept apart so that await can assert no error came and awaitError
         * can return the error type alone.
         */
        private final AtomicReference<TaskState.ErrorType> error = new AtomicReference<>();

        @Override
        public void onStart2(TaskState state) {
        }

        @Override
        public void onResult(T value, TaskState state) {
            // Only the first answer is kept; a null value is never recorded, so waitForAnswer goes
            // on waiting until its timeout.
            result.compareAndSet(null, value);
        }

        @Override
        public void onError(TaskState state) {
            error.compareAndSet(null, state.getError());
        }

        T get() {
            return result.get();
        }

        T await() throws InterruptedException {
            waitForAnswer();
            // An error answer fails the test here, with the error type in the assertion message.
            assertEquals(null, error.get());
            return result.get();
        }

        TaskState.ErrorType awaitError() throws InterruptedException {
            waitForAnswer();
            return error.get();
        }

        private void waitForAnswer() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // The wait ends when either answer is set; onError does not cover an error that
            // carries a null type, which then times out.
            while (result.get() == null && error.get() == null) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        }
    }
}
