/*
 * Runs NLSClient end to end against an in-process HTTP server on the loopback interface, so each
 * request type's URL building and XML-to-bean parsing are checked without a network. Before each
 * test the server starts on a free port and the client is pointed at it through a transport built
 * on HttpURLConnection; after each test the server is stopped. The server answers from the replies
 * map keyed by request path and records each full request URI in requested, which tests read to
 * check query parameters. The test that swaps the static message generator restores it afterwards,
 * and one test drives XmlObjectParser directly.
 */
package com.garlavo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSSearch;
import com.garlavo.services.bean.NLSTeam;
import com.garlavo.services.request.CategoryProgramsRequest;
import com.garlavo.services.request.GameDetailRequest;
import com.garlavo.services.request.GameScheduleRequest;
import com.garlavo.services.request.NLSHomeRequest;
import com.garlavo.services.request.SubscriptionsRequest;
import com.garlavo.services.response.NLSCategoryProgramsResponse;
import com.garlavo.services.response.NLSGameDetailResponse;
import com.garlavo.services.response.NLSGameScheduleResponse;
import com.garlavo.services.response.NLSHomeResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;
import com.garlavo.services.bean.NLSConfiguration;
import com.garlavo.services.util.DeviceUtils;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The NLS requests of the home, game, schedule, category and subscription screens, run through
 * NLSClient against a local server's XML and parsed into the service beans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NLSClientTest {

    private HttpServer server;
    /**
     * Canned XML bodies keyed by URI path only, without the query string; a path with no entry is
     * answered with an empty body.
     */
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Path plus query of each request in arrival order; JUnit builds a new test instance per
     * method, so index 0 is the first request of the current test.
     */
    private final List<String> requested = new ArrayList<>();
    /**
     * Built against this test's server port, so it must be recreated whenever the server is.
     */
    private NLSClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress, so repeated
        // runs do not collide on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                // The URI keeps its encoded query, so values such as g+1 can be asserted as they
                // were sent.
                requested.add(exchange.getRequestURI().toString());
                String body = replies.containsKey(path) ? replies.get(path) : "";
                byte[] bytes = body.getBytes("UTF-8");
                // A length of -1 tells HttpServer there is no body at all, while 0 would switch to
                // chunked encoding; the empty-reply test relies on the bodyless case.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                // Closing the response stream ends the exchange; without it the client would keep
                // waiting for data.
                out.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both configuration arguments get the same base URL, so whichever one the client builds a
        // request URL from, it reaches this server.
        client = new NLSClient(RuntimeEnvironment.application, new NLSConfiguration(base, base),
                new UrlTransport());
    }

    @After
    public void stopServer() {
        // Delay 0 closes the listener at once instead of waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void homeAndGameDetailParseLeadsAndTeams() throws Exception {
        // Two leads that differ in platform and in carrying a nested game versus a link, and two
        // teams of which only the first has a city, so filled and missing elements are both
        // checked.
        replies.put("/service/home", "<result><code>ok</code>"
                + "<dynamicLead><item><id>7</id><type>0</type><title>Final</title><platform>4</platform>"
                + "<game><id>42</id><gameState>1</gameState></game></item>"
                + "<item><id>8</id><type>2</type><title>Tickets</title><platform>2</platform>"
                + "<link>http://127.0.0.1/t</link></item></dynamicLead>"
                + "<teams><team><id>1</id><code>RED</code><name>Reds</name><city>Lima</city></team>"
                + "<team><id>2</id><code>BLU</code><name>Blues</name></team></teams>"
                + "<sports><sport><id>3</id><name>Football</name></sport></sports></result>");
        NLSHomeResponse home = client.execute(new NLSHomeRequest());
        assertEquals("ok", home.getCode());
        List<NLSDynamicLead> leads = home.getDynamicLead();
        assertEquals(2, leads.size());
        // Platform 4 is expected to mark a lead as phone-enabled and platform 2 not.
        assertTrue(leads.get(0).isPhoneEnable());
        assertFalse(leads.get(1).isPhoneEnable());
        assertEquals("42", leads.get(0).getGame().getId());
        assertEquals("http://127.0.0.1/t", leads.get(1).getLink());
        assertEquals(2, home.getTeams().size());
        assertEquals("RED", home.getTeams().get(0).getCode());
        assertEquals("Lima", home.getTeams().get(0).getCity());
        // An element missing from the XML leaves the bean field null rather than an empty string.
        assertNull(home.getTeams().get(1).getCity());
        assertEquals("Football", home.getSports().get(0).getName());
        // The home request puts format=xml first in its query string.
        assertTrue(requested.get(0).startsWith("/service/home?format=xml"));

        // Registered after the home call; the detail request goes to /game/ followed by the id
        // passed to GameDetailRequest.
        replies.put("/game/42", "<game><id>42</id><gameState>3</gameState><isGame>true</isGame>"
                + "<dateTimeGMT>2016-01-01T20:00:00</dateTimeGMT>"
                + "<homeTeam><id>1</id><code>RED</code><name>Reds</name><score>2</score></homeTeam>"
                + "<awayTeam><id>2</id><code>BLU</code><name>Blues</name><score>1</score></awayTeam>"
                + "<highlight><program><id>p1</id><name>Goals</name></program></highlight>"
                + "<related><program><id>p2</id></program><program><id>p3</id></program></related></game>");
        NLSGameDetailResponse detail = client.execute(new GameDetailRequest("42"));
        NLSGame game = detail.getDetail();
        // gameState 3 in the reply is expected to map to ARCHIVE.
        assertEquals(NLSGame.GameState.ARCHIVE, game.getGameState());
        assertTrue(game.isGame());
        NLSTeam homeTeam = game.getHomeTeam();
        assertEquals("Reds", homeTeam.getName());
        assertEquals("2", homeTeam.getScore());
        assertEquals("1", game.getAwayTeam().getScore());
        assertEquals("Goals", game.getHighlight().get(0).getName());
        assertEquals(2, game.getRelated().size());
    }

    @Test
    public void scheduleCategoryAndSubscriptionsParseListsAndPaging() throws Exception {
        // The first game has only a home team and the second only an away team, so the missing
        // side must come back null.
        replies.put("/schedule", "<result><code>ok</code><startDate>2016-01-01</startDate>"
                + "<endDate>2016-01-07</endDate><nextDate>2016-01-08</nextDate>"
                + "<paging><count>2</count><pageNumber>1</pageNumber><totalPages>3</totalPages></paging>"
                + "<games><game><id>1</id><homeTeam><name>Reds</name></homeTeam></game>"
                + "<game><id>2</id><awayTeam><name>Blues</name></awayTeam></game></games></result>");
        GameScheduleRequest schedule = new GameScheduleRequest("2016-01-01", 1);
        // The space in the value must be form-encoded as a plus sign, checked through the recorded
        // URL below.
        schedule.putParam("lgid", "g 1");
        NLSGameScheduleResponse games = client.execute(schedule);
        assertEquals(2, games.getGames().size());
        assertEquals("Reds", games.getGames().get(0).getHomeTeam().getName());
        assertNull(games.getGames().get(0).getAwayTeam());
        // Paging values arrive as text and are parsed into ints, here totalPages 3.
        assertEquals(3, games.getPaging().getTotalPages());
        assertEquals("2016-01-08", games.getNextDate());
        String url = requested.get(0);
        assertTrue(url, url.contains("lgid=g+1") && url.contains("date=2016-01-01"));

        replies.put("/service/category", "<result><code>ok</code><id>c1</id><name>Goals</name>"
                + "<subCategories><category><id>c2</id><name>Cup</name></category></subCategories>"
                + "<programs><program><id>p1</id><runtime>90</runtime></program>"
                + "<program><id>p2</id></program></programs>"
                + "<paging><count>2</count><pageNumber>2</pageNumber><totalPages>5</totalPages></paging></result>");
        CategoryProgramsRequest category = new CategoryProgramsRequest("c1");
        // The page number travels as pn, so setting 2 must give pn=2 in the second recorded
        // request, index 1 after the schedule call.
        category.setPageNumber(2);
        NLSCategoryProgramsResponse programs = client.execute(category);
        assertEquals("Cup", programs.getSubCategories().get(0).getName());
        assertEquals(2, programs.getPrograms().size());
        assertEquals(2, programs.getPaging().getPageNumber());
        assertEquals(5, programs.getPaging().getTotalPages());
        assertTrue(requested.get(1).contains("pn=2"));

        // A noaccess code, two lists of subscription items, and a nested list of plain game id
        // strings.
        replies.put("/account/subscriptions", "<result><code>noaccess</code>"
                + "<subs><item><id>s1</id><sku>month</sku><name>Monthly</name></item></subs>"
                + "<futureSubs><item><id>s2</id></item><item><id>s3</id></item></futureSubs>"
                + "<mvpdSubs><games><game>42</game></games></mvpdSubs></result>");
        NLSSubscriptionsResponse subs = client.execute(new SubscriptionsRequest());
        // isNoAccess follows from the code element being noaccess.
        assertTrue(subs.isNoAccess());
        assertEquals("month", subs.getSubs().get(0).getSku());
        assertEquals(2, subs.getFutureSubs().size());
        assertEquals("s3", subs.getFutureSubs().get(1).getId());
        assertEquals("42", subs.getMvpdSubs().getGames().get(0));
    }

    @Test
    public void emptyReplyFailsAndServerCodesUseTheMessageGenerator() throws Exception {
        // No reply is registered in this fresh test instance, so the server answers with an empty
        // body.
        try {
            client.execute(new NLSHomeRequest());
            // Reached only if execute returned normally; an empty body must raise NLSException
            // instead.
            fail("an empty body must fail");
        } catch (NLSException expected) {
        }

        // The generator is static, so it is saved here and put back in the finally block to keep
        // it from leaking into other tests.
        NLSResponse.MsgGenerator previous = NLSResponse.getMsgGenerator();
        // With the current generator in place the lookup is expected to return null.
        assertNull(DeviceUtils.getCoreMessage("login", "expired"));
        NLSResponse.setMsgGenerator(new NLSResponse.MsgGenerator() {
            @Override
            public String getMessage(String msg) {
                // Wrapping the key in brackets exposes the exact key getCoreMessage builds.
                return "[" + msg + "]";
            }
        });
        try {
            // Section and name are joined under the nl.core prefix, giving nl.core.login.expired.
            assertEquals("[nl.core.login.expired]", DeviceUtils.getCoreMessage("login", "expired"));
            // For failedgeo the key is expected under global rather than the login section it was
            // asked for.
            assertEquals("[nl.core.global.failedgeo]", DeviceUtils.getCoreMessage("login", "failedgeo"));
        } finally {
            NLSResponse.setMsgGenerator(previous);
        }
    }

    /** A reply bean with a concrete list type and a long. */
    public static class Clip {
        /**
         * A concrete ArrayList field with a named item element, checking that the parser can
         * create and fill that list type.
         */
        @XmlListElement(name = "tag")
        ArrayList<String> tags;
        /**
         * Starts at 7 so an empty duration element can be shown to leave the default untouched.
         */
        long duration = 7;
        String name;
    }

    @Test
    public void xmlParserFillsSearchProgramsConcreteListsAndSkipsBadNumbers() {
        NLSSearch search = new NLSSearch();
        // An empty criteria element comes before programs and must not stop the programs list from
        // being read.
        XmlObjectParser.fromXml("<result><criteria/><programs><program><id>101</id><name>North City</name></program>"
                + "</programs></result>", search);
        assertEquals("101", search.getPrograms().get(0).getId());

        Clip clip = new Clip();
        // The empty duration element cannot be parsed as a number and must be skipped without
        // aborting, so name after it is still set.
        XmlObjectParser.fromXml("<clip><tags><tag>final</tag><tag>cup</tag></tags><duration/><name>Final</name></clip>", clip);
        assertEquals(Arrays.asList("final", "cup"), clip.tags);
        assertEquals(7, clip.duration);
        assertEquals("Final", clip.name);
    }

    /** Plain HttpURLConnection transport (the app's own one lives in APIManager). */
    private static final class UrlTransport implements HttpTransport {

        /**
         * The test server needs no user agent or extra headers, so both global setters do nothing.
         */
        @Override
        public void setGlobalUserAgent(String userAgent) {
        }

        @Override
        public void setGlobalHeaders(Map<String, String> headers) {
        }

        /**
         * Ignores the headers argument, reads the whole body in 4096-byte chunks and decodes it as
         * UTF-8; an empty reply yields an empty string, which the client itself must reject.
         * IOException is wrapped in RuntimeException because this override declares no checked
         * exceptions.
         */
        @Override
        public String doGet(String url, Map<String, String> headers) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                return out.toString("UTF-8");
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A request the client sends by POST would fail here with UnsupportedOperationException.
         */
        @Override
        public String doPost(String url, Map<String, String> params, Map<String, String> headers) {
            throw new UnsupportedOperationException();
        }
    }
}
