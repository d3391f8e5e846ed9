/*
 * Part of the backend stand-in (see BackendServer): the standings feed (nl.feed.standings, /standings/<leagueId>.json),
 * computed per league from the game results in data/results.json and the team names in data/leagues.json.
 * Each group's table ranks its teams by points, then goal difference, goals scored and name.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Standings implements BackendServer.Service {

    private static final Pattern PATH = Pattern.compile("/standings/([^/]+)\\.json");

    private final BackendServer server;

    Standings(BackendServer server) {
        this.server = server;
    }

    @Override
    public String answer(String path, Map<String, String> params, String session) throws IOException {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            return null;
        }
        Map<String, Object> results = Json.object(Json.parse(server.data("results.json")));
        Object league = Json.object(results.get("leagues")).get(m.group(1));
        if (league == null) {
            return null;
        }
        Map<String, Object> points = Json.object(results.get("points"));
        Map<String, String> names = teamNames(m.group(1));
        List<Object> teams = new ArrayList<>();
        for (Object g : Json.array(Json.object(league).get("groups"))) {
            Map<String, Object> group = Json.object(g);
            Map<String, Row> rows = new LinkedHashMap<>();
            for (Object code : Json.array(group.get("teams"))) {
                rows.put(Json.string(code), new Row(Json.string(code)));
            }
            for (Object o : Json.array(Json.object(league).get("games"))) {
                Map<String, Object> game = Json.object(o);
                Row home = rows.get(Json.string(game.get("home")));
                Row away = rows.get(Json.string(game.get("away")));
                if (home == null || away == null) {
                    continue;
                }
                int hs = Json.integer(game.get("homeScore"), 0);
                int as = Json.integer(game.get("awayScore"), 0);
                home.play(hs, as);
                away.play(as, hs);
            }
            List<Row> table = new ArrayList<>(rows.values());
            for (Row row : table) {
                row.name = names.containsKey(row.code) ? names.get(row.code) : row.code;
                row.points = row.win * Json.integer(points.get("win"), 3) + row.tied * Json.integer(points.get("tie"), 1)
                        + row.lose * Json.integer(points.get("loss"), 0);
            }
            Collections.sort(table, new Comparator<Row>() {
                @Override
                public int compare(Row a, Row b) {
                    if (a.points != b.points) {
                        return b.points - a.points;
                    }
                    if (a.scored - a.conceded != b.scored - b.conceded) {
                        return (b.scored - b.conceded) - (a.scored - a.conceded);
                    }
                    if (a.scored != b.scored) {
                        return b.scored - a.scored;
                    }
                    return a.name.compareTo(b.name);
                }
            });
            for (int i = 0; i < table.size(); i++) {
                Row row = table.get(i);
                Map<String, Object> team = new LinkedHashMap<>();
                team.put("groupId", Json.string(group.get("id")));
                team.put("groupName", Json.string(group.get("name")));
                team.put("teamName", row.name);
                team.put("teamCode", row.code);
                team.put("points", String.valueOf(row.points));
                team.put("totalPlays", String.valueOf(row.win + row.tied + row.lose));
                team.put("win", String.valueOf(row.win));
                team.put("tied", String.valueOf(row.tied));
                team.put("lose", String.valueOf(row.lose));
                team.put("order", i + 1);
                teams.add(team);
            }
        }
        Map<String, Object> standing = new LinkedHashMap<>();
        standing.put("teams", teams);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("standing", standing);
        return Json.write(answer);
    }

    /** Team code -> name for the league in data/leagues.json. */
    private Map<String, String> teamNames(String leagueId) throws IOException {
        Map<String, String> names = new LinkedHashMap<>();
        for (Object o : Json.array(Json.object(Json.parse(server.data("leagues.json"))).get("leagues"))) {
            Map<String, Object> league = Json.object(o);
            if (leagueId.equals(Json.string(league.get("id")))) {
                for (Object t : Json.array(league.get("teams"))) {
                    Map<String, Object> team = Json.object(t);
                    names.put(Json.string(team.get("code")), Json.string(team.get("name")));
                }
            }
        }
        return names;
    }

    private static final class Row {
        final String code;
        String name;
        int win;
        int tied;
        int lose;
        int scored;
        int conceded;
        int points;

        Row(String code) {
            this.code = code;
        }

        void play(int goals, int against) {
            scored += goals;
            conceded += against;
            if (goals > against) {
                win++;
            } else if (goals == against) {
                tied++;
            } else {
                lose++;
            }
        }
    }
}
