/*
 * Part of the backend stand-in (see BackendServer): the NLS game services of the home and schedule pages and the
 * play gate, computed from data/games.json (leads and games), data/leagues.json (teams) and data/channels.json.
 * /service/home answers the dynamic leads and the teams; /schedule the games of a day ("day"), a week from Monday
 * ("date") or a month ("monthly") of one league ("lid") or all, with the previous and next dates; /scoreboard
 * today's games that have started, with their scores; /game/{id or seoName} and /service/channel (id or extid)
 * one game's or channel's details, with noAccess set for paid content the session's account may not watch
 * (PublishPoint.mayWatch) and the blackout of blacked-out content.
 */
package backend;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Games implements BackendServer.Service {

    /** How long a game whose data gives no state is live after its start. */
    static final long LIVE_MILLIS = 2 * 60 * 60 * 1000L;

    private final BackendServer server;

    Games(BackendServer server) {
        this.server = server;
    }

    @Override
    public String answer(String path, Map<String, String> params, String session) throws IOException {
        if (path.equals("/service/home")) {
            return home(session);
        } else if (path.equals("/schedule")) {
            return schedule(params, session);
        } else if (path.equals("/scoreboard")) {
            return scoreboard(params, session);
        } else if (path.startsWith("/game/")) {
            return gameDetail(path.substring("/game/".length()), session);
        } else if (path.equals("/service/channel")) {
            return channel(params.containsKey("extid") ? params.get("extid") : params.get("id"), session);
        }
        return null;
    }

    // ---- answers

    private String home(String session) throws IOException {
        Map<String, Object> data = Json.object(Json.parse(server.data("games.json")));
        StringBuilder xml = new StringBuilder("<result><code>success</code><dynamicLead>");
        for (Object o : Json.array(data.get("leads"))) {
            Map<String, Object> lead = Json.object(o);
            xml.append("<item>");
            for (String name : new String[] {"id", "type", "title", "subTitle", "description", "image", "platform",
                    "link"}) {
                element(xml, name, lead.get(name));
            }
            Map<String, Object> game = find(games(), Json.string(lead.get("game")));
            if (game != null) {
                game(xml, game, session, false);
            }
            xml.append("</item>");
        }
        xml.append("</dynamicLead><teams>");
        for (Map<String, Object> team : teams().values()) {
            xml.append("<team>");
            element(xml, "id", team.get("id"));
            element(xml, "code", team.get("code"));
            element(xml, "name", team.get("name"));
            element(xml, "city", team.get("shortName"));
            xml.append("</team>");
        }
        return xml.append("</teams></result>").toString();
    }

    private String schedule(Map<String, String> params, String session) throws IOException {
        Calendar start = today();
        Calendar end;
        StringBuilder xml = new StringBuilder("<result><code>success</code>");
        if (params.containsKey("monthly")) {
            parseInto(start, params.get("monthly"));
            start.set(Calendar.DAY_OF_MONTH, 1);
            end = copy(start, Calendar.MONTH, 1);
            element(xml, "previousMonth", month(copy(start, Calendar.MONTH, -1)));
            element(xml, "month", month(start));
            element(xml, "nextMonth", month(end));
            element(xml, "previousDate", day(copy(start, Calendar.MONTH, -1)));
            element(xml, "nextDate", day(end));
        } else if (params.containsKey("day")) {
            parseInto(start, params.get("day"));
            end = copy(start, Calendar.DATE, 1);
            element(xml, "day", day(start));
            element(xml, "previousDate", day(copy(start, Calendar.DATE, -1)));
            element(xml, "nextDate", day(end));
        } else {
            // a week, Monday to Sunday, around "date" (today without one)
            parseInto(start, params.get("date"));
            start.add(Calendar.DATE, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            end = copy(start, Calendar.DATE, 7);
            element(xml, "previousDate", day(copy(start, Calendar.DATE, -7)));
            element(xml, "nextDate", day(end));
        }
        element(xml, "startDate", day(start));
        element(xml, "endDate", day(copy(end, Calendar.DATE, -1)));
        xml.append("<games>");
        for (Map<String, Object> game : games()) {
            long time = startOf(game);
            if (time >= start.getTimeInMillis() && time < end.getTimeInMillis() && inLeague(game, params)) {
                game(xml, game, session, false);
            }
        }
        return xml.append("</games></result>").toString();
    }

    private String scoreboard(Map<String, String> params, String session) throws IOException {
        Calendar start = today();
        Calendar end = copy(start, Calendar.DATE, 1);
        StringBuilder xml = new StringBuilder("<result><code>success</code><games>");
        for (Map<String, Object> game : games()) {
            long time = startOf(game);
            if (time >= start.getTimeInMillis() && time < end.getTimeInMillis() && inLeague(game, params)
                    && !"upcoming".equals(state(game))) {
                game(xml, game, session, false);
            }
        }
        return xml.append("</games></result>").toString();
    }

    private String gameDetail(String idOrName, String session) throws IOException {
        for (Map<String, Object> game : games()) {
            if (idOrName.equals(Json.string(game.get("id"))) || idOrName.equals(Json.string(game.get("seoName")))) {
                StringBuilder xml = new StringBuilder();
                game(xml, game, session, true);
                return xml.toString();
            }
        }
        return "<game><code>notfound</code></game>";
    }

    private String channel(String id, String session) throws IOException {
        Map<String, Object> data = Json.object(Json.parse(server.data("channels.json")));
        for (Object o : Json.array(data.get("channels"))) {
            Map<String, Object> channel = Json.object(o);
            if (id != null && (id.equals(Json.string(channel.get("id"))) || id.equals(Json.string(channel.get("extId"))))) {
                StringBuilder xml = new StringBuilder("<channel><code>success</code>");
                for (String name : new String[] {"id", "extId", "seoName", "name", "description"}) {
                    element(xml, name, channel.get(name));
                }
                access(xml, channel, session);
                return xml.append("</channel>").toString();
            }
        }
        return "<channel><code>notfound</code></channel>";
    }

    /** One game element; with detail, also the code and the access fields. */
    private void game(StringBuilder xml, Map<String, Object> game, String session, boolean detail) throws IOException {
        Map<String, Map<String, Object>> teams = teams();
        Map<String, Object> league = leagues().get(Json.string(game.get("league")));
        String state = state(game);
        boolean started = !"upcoming".equals(state);
        xml.append("<game>");
        if (detail) {
            element(xml, "code", "success");
        }
        element(xml, "id", game.get("id"));
        element(xml, "seoName", game.get("seoName"));
        element(xml, "isGame", "true");
        element(xml, "gameState", String.valueOf(stateCode(state)));
        element(xml, "leagueId", game.get("league"));
        element(xml, "leagueName", league == null ? null : league.get("name"));
        element(xml, "date", day(calendar(startOf(game))));
        element(xml, "dateTimeGMT", gmt(startOf(game)));
        element(xml, "endDateTimeGMT", gmt(startOf(game) + LIVE_MILLIS));
        if (!Boolean.TRUE.equals(game.get("paid"))) {
            element(xml, "free", "1");
        }
        team(xml, "homeTeam", teams.get(Json.string(game.get("home"))), started ? game.get("homeScore") : null);
        team(xml, "awayTeam", teams.get(Json.string(game.get("away"))), started ? game.get("awayScore") : null);
        if (detail) {
            access(xml, game, session);
        }
        xml.append("</game>");
    }

    /** noAccess, and the blackout element of blacked-out content. */
    private void access(StringBuilder xml, Map<String, Object> content, String session) {
        element(xml, "noAccess", String.valueOf(!server.publishPoint.mayWatch(content, session)));
        if (content.get("blackout") != null) {
            xml.append("<blackout>");
            element(xml, "description", content.get("blackout"));
            element(xml, "isDeny", "true");
            xml.append("</blackout>");
        }
    }

    private static void team(StringBuilder xml, String name, Map<String, Object> team, Object score) {
        xml.append('<').append(name).append('>');
        if (team != null) {
            element(xml, "id", team.get("id"));
            element(xml, "code", team.get("code"));
            element(xml, "name", team.get("name"));
            element(xml, "city", team.get("shortName"));
        }
        if (score != null) {
            element(xml, "score", score);
        }
        xml.append("</").append(name).append('>');
    }

    // ---- data

    /** The games of games.json, by start time. */
    List<Map<String, Object>> games() throws IOException {
        List<Map<String, Object>> games = new ArrayList<>();
        for (Object o : Json.array(Json.object(Json.parse(server.data("games.json"))).get("games"))) {
            games.add(Json.object(o));
        }
        Collections.sort(games, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(startOf(a), startOf(b));
            }
        });
        return games;
    }

    private static Map<String, Object> find(List<Map<String, Object>> games, String id) {
        for (Map<String, Object> game : games) {
            if (Json.string(game.get("id")).equals(id)) {
                return game;
            }
        }
        return null;
    }

    /** The leagues of leagues.json by id. */
    private Map<String, Map<String, Object>> leagues() throws IOException {
        Map<String, Map<String, Object>> leagues = new LinkedHashMap<>();
        for (Object o : Json.array(Json.object(Json.parse(server.data("leagues.json"))).get("leagues"))) {
            Map<String, Object> league = Json.object(o);
            leagues.put(Json.string(league.get("id")), league);
        }
        return leagues;
    }

    /** Every league's teams by id. */
    private Map<String, Map<String, Object>> teams() throws IOException {
        Map<String, Map<String, Object>> teams = new LinkedHashMap<>();
        for (Map<String, Object> league : leagues().values()) {
            for (Object o : Json.array(league.get("teams"))) {
                Map<String, Object> team = Json.object(o);
                teams.put(Json.string(team.get("id")), team);
            }
        }
        return teams;
    }

    /** No "lid", "All" or the game's league. */
    private static boolean inLeague(Map<String, Object> game, Map<String, String> params) {
        String lid = params.get("lid");
        return lid == null || lid.isEmpty() || "All".equals(lid) || lid.equals(Json.string(game.get("league")));
    }

    /** The start in milliseconds: "date" or today plus "day" days, at "time" (in ZONE). */
    static long startOf(Map<String, Object> game) {
        Calendar c = today();
        if (game.get("date") != null) {
            parseInto(c, Json.string(game.get("date")));
        } else {
            c.add(Calendar.DATE, Json.integer(game.get("day"), 0));
        }
        String[] time = String.valueOf(game.get("time") == null ? "00:00" : game.get("time")).split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        return c.getTimeInMillis();
    }

    /** The data's state, else upcoming before the start, live for LIVE_MILLIS and archive after. */
    static String state(Map<String, Object> game) {
        if (game.get("state") != null) {
            return Json.string(game.get("state"));
        }
        long now = System.currentTimeMillis();
        long start = startOf(game);
        return now < start ? "upcoming" : now < start + LIVE_MILLIS ? "live" : "archive";
    }

    /** NLSGame's game state codes. */
    static int stateCode(String state) {
        switch (state) {
            case "upcoming":
                return 0;
            case "live":
                return 1;
            case "dvr":
                return 2;
            case "archive":
                return 3;
            default:
                return 4;
        }
    }

    // ---- dates, in the app's time zone (dateTimeGMT in GMT)

    /** The zone the app shows dates in (builtin_configuration.xml's timezone); days are counted there. */
    static final TimeZone ZONE = TimeZone.getTimeZone("America/Bogota");

    static Calendar today() {
        Calendar c = Calendar.getInstance(ZONE, Locale.US);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar calendar(long millis) {
        Calendar c = today();
        c.setTimeInMillis(millis);
        return c;
    }

    private static Calendar copy(Calendar c, int field, int amount) {
        Calendar copy = (Calendar) c.clone();
        copy.add(field, amount);
        return copy;
    }

    /** Sets the calendar to a yyyy-MM-dd or yyyy-MM date; leaves it for null, "today" or other text. */
    static void parseInto(Calendar c, String date) {
        if (date == null || date.isEmpty() || "today".equals(date)) {
            return;
        }
        try {
            c.setTime(format(date.length() == 7 ? "yyyy-MM" : "yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            // not a date: keep today
        }
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(ZONE);
        return format;
    }

    static String day(Calendar c) {
        return format("yyyy-MM-dd").format(c.getTime());
    }

    private static String month(Calendar c) {
        return format("yyyy-MM").format(c.getTime());
    }

    private static String gmt(long millis) {
        SimpleDateFormat format = format("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static void element(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(BackendServer.xml(Json.string(value)))
                    .append("</").append(name).append('>');
        }
    }
}
