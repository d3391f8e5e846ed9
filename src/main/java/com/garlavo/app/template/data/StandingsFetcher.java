/*
 * Loads a league's standings feed and turns it into UI list entries: fetch builds the URL from
 * configuration, downloads and parses the JSON, then toEntries inserts header rows and converts
 * each team with the injected converter.
 */
package com.garlavo.app.template.data;

import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.template.bean.UIStandingHeader;
import com.garlavo.app.template.bean.origin.standings.StandingTeam;
import com.garlavo.app.template.bean.origin.standings.Standings;
import com.garlavo.app.template.data.mapper.StandingTeamConverter;
import com.garlavo.common.http.CacheHttpClient;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.error.CommonException;
import com.garlavo.engine.application.config2.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandingsFetcher {
    /**
     * Set by StandingsFetcher_MembersInjector; an instance built without injection fails with
     * NullPointerException once a team is converted.
     */
    StandingTeamConverter converter;

    /**
     * Returns null both when the parsed feed has no standing section and after any exception is
     * passed to WebLauncher.handleFeedError; an empty team list instead yields an empty list.
     */
    public List<UIEntry> fetch(String league, boolean groupBy) throws LoadException, CacheException, CommonException {
        Standings standings = new Standings();
        try {
            String json = CacheHttpClient.fetch(buildUrl(league));
            CommonParser.parseFromString(json, standings);
            if (standings.getStanding() != null) {
                return toEntries(standings.getStanding().getTeams(), groupBy);
            }
        } catch (Exception e) {
            WebLauncher.handleFeedError(e);
        }
        return null;
    }

    public String buildUrl(String league) {
        // The league id is lowercased, so "LIGA" and "liga" give the same URL; a null league
        // throws NullPointerException, which fetch catches.
        return ConfigManager.ConfigAccess.getValue("nl.feed.standings",
                ConfigManager.ConfigAccess.RequestFactory.create(
                        "leagueId", league.toLowerCase()));
    }

    private List<UIEntry> toEntries(List<StandingTeam> teams, boolean groupBy) {
        List<UIEntry> entries = new ArrayList<>();
        if (teams != null && !teams.isEmpty()) {
            if (groupBy) {
                // Sorts the caller's list in place by StandingTeam's own ordering. Example: group
                // ids A, A, B give header A, team, team, header B, team; headers are keyed by
                // group id but show the group name.
                Collections.sort(teams);
                List<String> groups = new ArrayList<>();
                for (StandingTeam team : teams) {
                    String group = team.getGroupId();
                    // A header is added before the first team of each group
                    if (!groups.contains(group)) {
                        groups.add(group);
                        entries.add(new UIStandingHeader(team.getGroupName()));
                    }
                    entries.add(converter.convert(team));
                }
            } else {
                entries.add(new UIStandingHeader(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.standings.team")));
                for (StandingTeam team : teams) {
                    entries.add(converter.convert(team));
                }
            }
        }
        return entries;
    }
}
