/*
 * Loads a game schedule, converts it into a UISchedule, and overlays live scores onto its games.
 * loadSchedule builds either a GameScheduleRequest or a ScoreboardRequest from the criteria, runs
 * it through apiManager, converts the response with scheduleConverter and stores the result in the
 * schedule field. loadScoreboardSchedule fetches scoreboards into scoreboardsById and writes
 * scores, period and clock into that stored schedule's games in place. Both paths share these two
 * fields, so scoreboard loads yield null until a schedule has been loaded, while their scores
 * still wait in the map for the next one.
 */
package com.garlavo.app.core.injection;

import android.text.TextUtils;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.CriteriaSchedule;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.core.mapper.ScheduleConverter;
import com.garlavo.app.core.service.bean.V5GamesScoreboard;
import com.garlavo.app.core.service.bean.V5Scoreboard;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.error.CommonException;
import com.garlavo.services.NLSRequest;
import com.garlavo.services.request.GameScheduleRequest;
import com.garlavo.services.request.ScoreboardRequest;
import com.garlavo.services.response.NLSGameScheduleResponse;

import java.util.HashMap;
import java.util.List;

public class ScheduleRepository {

    APIManager apiManager;
    ScheduleConverter scheduleConverter;
    /**
     * Last converted schedule; returned by reference and changed in place by each later scoreboard
     * load.
     */
    private UISchedule schedule;
    /**
     * Entries are replaced per id and kept across fetches; only a null or empty scoreboard list
     * clears the whole map.
     */
    private HashMap<String, V5Scoreboard> scoreboardsById = new HashMap<>();

    public UISchedule loadSchedule(final CriteriaSchedule criteria)
            throws LoadException, CacheException, CommonException {
        UISchedule schedule = null;
        // Every exception from building, executing or converting goes to
        // WebLauncher.handleFeedError, after which null is returned; a null response also gives
        // null and leaves the stored schedule as it was.
        try {
            NLSGameScheduleResponse response = apiManager.execute(buildScheduleRequest(criteria));
            schedule = response == null ? null : applyResponse(response);
        } catch (Exception e) {
            //todo error 处理相关
            WebLauncher.handleFeedError(e);
        }
        return schedule;
    }


    private NLSRequest<NLSGameScheduleResponse> buildScheduleRequest(CriteriaSchedule criteria) {
        NLSRequest<NLSGameScheduleResponse> request = null;
        String date = criteria.getDate();
        String league = criteria.getLeagueId();
        final String leagueGroup = criteria.getLeagueGroupId();
        // The scoreboard branch ignores date and type; only the plain schedule branch uses them.
        if (!criteria.isUseScoreboard()) {
            GameScheduleRequest simpleRequest = null;
            // DAILY, WEEKLY and MONTHLY pass 0, 1 and 2 as the second GameScheduleRequest
            // argument; any other type leaves simpleRequest null.
            switch (criteria.getType()) {
                case DAILY:
                    simpleRequest = new GameScheduleRequest(date, 0);
                    request = simpleRequest;
                    break;
                case WEEKLY:
                    simpleRequest = new GameScheduleRequest(date, 1);
                    request = simpleRequest;
                    break;
                case MONTHLY:
                    simpleRequest = new GameScheduleRequest(date, 2);
                    request = simpleRequest;
                    break;
            }

            // A league id of "All" skips both league and group filters, e.g. group "g" with league
            // "All" sends no lgid; otherwise the group goes as the raw lgid param and the league
            // through setLeagueId, each only if non-empty.
            if (!"All".equals(criteria.getLeagueId())) {
                if (!TextUtils.isEmpty(leagueGroup)) {
                    simpleRequest.putParam("lgid", leagueGroup);
                }
                if (!TextUtils.isEmpty(league)) {
                    simpleRequest.setLeagueId(criteria.getLeagueId());
                }
            }

            if (simpleRequest != null) {
                if (!TextUtils.isEmpty(criteria.getSportId())) {
                    simpleRequest.setSportId(criteria.getSportId());
                }
            }

        } else {
            ScoreboardRequest simpleRequest = new ScoreboardRequest();
            request = simpleRequest;

            if (!"All".equals(criteria.getLeagueId())) {
                if (!TextUtils.isEmpty(leagueGroup)) {
                    simpleRequest.putParam("lgid", leagueGroup);
                }
                if (!TextUtils.isEmpty(league)) {
                    simpleRequest.setLeagueId(criteria.getLeagueId());
                }
            }

            if (request != null) {
                if (!TextUtils.isEmpty(criteria.getSportId())) {
                    simpleRequest.setSportId(criteria.getSportId());
                }
            }
        }

        return request;
    }

    public UISchedule loadScoreboardSchedule() {
        UISchedule schedule = null;
        try {
            V5GamesScoreboard scoreboards = apiManager.getScoreboard();
            // A null scoreboard response returns null without touching the map or the stored
            // schedule.
            return scoreboards != null ? applyScoreboards(scoreboards) : null;
        } catch (LoadException | CommonException | CacheException e) {
            e.printStackTrace();
        }
        return schedule;
    }

    /**
     * Splits only where a lowercase letter is followed by an uppercase one, e.g. "EndOfQuarter"
     * becomes "End Of Quarter" while "OT" stays as is; a null or empty period gives "".
     */
    protected String formatPeriod(V5Scoreboard scoreboard) {
        String period = scoreboard.getP();
        if (TextUtils.isEmpty(period)) {
            period = "";
        } else {
            // insert a space between camel-case words
            String[] periodSplit = period.split("(?<=[a-z])(?=[A-Z])");
            if (periodSplit != null && periodSplit.length != 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(periodSplit[0]);

                for (int i = 1; i < periodSplit.length; ++i) {
                    sb.append(" ");
                    sb.append(periodSplit[i]);
                }

                period = sb.toString();
            }
        }
        return period;
    }

    private UISchedule applyScoreboards(V5GamesScoreboard scoreboards) {
        List<V5Scoreboard> list = scoreboards.getSb();
        if (list != null && list.size() != 0) {
            for (V5Scoreboard scoreboard : list) {
                this.scoreboardsById.put(scoreboard.getId(), scoreboard);
            }
        } else {
            this.scoreboardsById.clear();
        }

        return applyScoresToSchedule();
    }

    /**
     * Only games whose id matches a scoreboard id are updated; the rest keep the scores, period
     * and clock they already had.
     */
    private UISchedule applyScoresToSchedule() {
        if (schedule == null) {
            return null;
        } else {
            List<UIGame> games = schedule.getGames();
            if (games != null) {
                for (UIGame game : games) {
                    if (scoreboardsById.containsKey(game.getId())) {
                        V5Scoreboard score = scoreboardsById.get(game.getId());
                        game.getAwayTeam().setScore(score.getAwayTeamScore());
                        game.getHomeTeam().setScore(score.getHomeTeamScore());
                        game.setPeriod(formatPeriod(score));
                        game.setClock(score.getC());
                    }
                }
            }

            return schedule;
        }
    }

    private UISchedule applyResponse(NLSGameScheduleResponse response) {
        // Replacing the schedule and then reapplying cached scores lets a fresh load show the
        // latest scores already fetched.
        schedule = scheduleConverter.convert(response);
        return applyScoresToSchedule();
    }
}
