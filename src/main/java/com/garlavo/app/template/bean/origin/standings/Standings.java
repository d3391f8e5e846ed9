package com.garlavo.app.template.bean.origin.standings;

import com.garlavo.common.parser.CommonParser;

import java.util.List;

/**
 * The standings feed of a league, a JSON object such as
 * {"standing":{"teams":[{"groupId":"A","teamName":"...","points":"9","order":1}, ...]}},
 * filled by field name by the common JSON parser.
 */
public class Standings implements CommonParser.JsonParsable {

    /**
     * Stays null if the feed has no "standing" object.
     */
    private Standing standing;

    public Standing getStanding() {
        return standing;
    }

    /**
     * The table itself: the teams of every group of the league.
     */
    public static class Standing {

        /**
         * Feed order; sort them with StandingTeam's ordering to group them.
         */
        private List<StandingTeam> teams;

        public List<StandingTeam> getTeams() {
            return teams;
        }
    }
}
