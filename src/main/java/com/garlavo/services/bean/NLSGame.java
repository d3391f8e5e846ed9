/*
 * Holds the details of one game: identity codes, league, season and sport, teams, GMT times,
 * result, blackout and access data, and lists of highlight and related programs. The state is
 * stored as a raw int, and getGameState turns it into the nested GameState enum. That method is
 * the only one with logic; the rest are plain getters with no setters.
 */
package com.garlavo.services.bean;

import com.garlavo.services.util.XmlListElement;

import java.io.Serializable;
import java.util.List;

/**
 * Used to store details of a game.
 */
public class NLSGame implements Serializable {

    private static final long serialVersionUID = 1627430535140304052L;

    /**
     * Raw state codes 0-4 as stored in gameState. Each GameState constant except UNAVAILABLE
     * carries one of these codes as its value.
     */
    public static final int GAMESTATE_UPCOMING = 0;
    public static final int GAMESTATE_LIVE = 1;
    public static final int GAMESTATE_DVR = 2;
    public static final int GAMESTATE_ARCHIVE = 3;
    public static final int GAMESTATE_PENDING = 4;

    public static enum GameState {
        /**
         * UNAVAILABLE holds -1 and stands for any code outside 0-4. getValue() returns the raw
         * code, so LIVE_DVR.getValue() is 2.
         */
        UNAVAILABLE(-1), UPCOMING(GAMESTATE_UPCOMING), LIVE(GAMESTATE_LIVE), LIVE_DVR(GAMESTATE_DVR), ARCHIVE(
                GAMESTATE_ARCHIVE), PENDING(GAMESTATE_PENDING);

        private int value;

        private GameState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A separate flag read by isGame(), not derived from gameType or gameState.
     */
    private boolean isGame;
    private int availablePrograms;

    private String id;
    private String extId;
    /**
     * One of the GAMESTATE_* constants.
     */
    private int gameState;
    /**
     * defines the unique short hand code identifying the game
     */
    private String code;
    private String round;
    private String notes;
    /**
     * name for the sport that a game is for
     */
    private String sportName;
    private String leagueId;
    private String leagueName;
    /**
     * The corresponding season ID
     */
    private String season;
    private String sportId;
    /**
     * SEO Friendly Name - attribute for a game object that is SEO friendly.
     */
    private String seoName;
    private String date;
    /**
     * game date and time in GMT.
     */
    private String dateTimeGMT;
    /**
     * game end time in GMT.
     */
    private String endDateTimeGMT;
    /**
     * free, tbd and multiCameras are Strings, not booleans, so callers must interpret their text
     * themselves.
     */
    private String free;
    private NLSTeam awayTeam;
    private NLSTeam homeTeam;
    /**
     * status of the game. e.g. postponed, or final score
     */
    private String result;
    private String name;
    private String statsId;
    private String location;
    private String tbd;
    /**
     * path to the game logo, if available
     */
    private String logo;
    private int gameType;
    private String multiCameras;
    /**
     * blackout is an object with a description and a deny flag, and blackoutStations is a separate
     * String. noAccess is a plain boolean here, unlike the String keyword on NLSChannel.
     */
    private NLSBlackoutInfo blackout;
    private boolean noAccess;
    private String blackoutStations;
    /**
     * highlight and related share the XmlListElement name "program", and both stay null unless
     * filled in.
     */
    @XmlListElement(name = "program")
    private List<NLSProgram> highlight;

    /**
     * programs related to a game
     */
    @XmlListElement(name = "program")
    private List<NLSProgram> related;

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getExtId() {
        return extId;
    }

    public String getDate() {
        return date;
    }

    public String getDateTimeGMT() {
        return dateTimeGMT;
    }

    public String getLogo() {
        return logo;
    }

    public String getSportId() {
        return sportId;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public String getSeason() {
        return season;
    }

    public boolean isGame() {
        return isGame;
    }

    public NLSTeam getAwayTeam() {
        return awayTeam;
    }

    public NLSTeam getHomeTeam() {
        return homeTeam;
    }

    public int getAvailablePrograms() {
        return availablePrograms;
    }

    /**
     * Maps the stored code through the switch. An unset field reads 0, so a game with no state
     * reports UPCOMING. Any code outside 0-4, such as 7 or -1, falls to the default and yields
     * UNAVAILABLE, so this method never returns null.
     */
    public GameState getGameState() {
        GameState state;
        switch (gameState) {
            case GAMESTATE_UPCOMING:
                state = GameState.UPCOMING;
                break;
            case GAMESTATE_LIVE:
                state = GameState.LIVE;
                break;
            case GAMESTATE_DVR:
                state = GameState.LIVE_DVR;
                break;
            case GAMESTATE_ARCHIVE:
                state = GameState.ARCHIVE;
                break;
            case GAMESTATE_PENDING:
                state = GameState.PENDING;
                break;
            default:
                state = GameState.UNAVAILABLE;
                break;
        }
        return state;
    }

    public String getStatsId() {
        return statsId;
    }

    public NLSBlackoutInfo getBlackout() {
        return blackout;
    }

    public boolean isNoAccess() {
        return noAccess;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public String getSportName() {
        return sportName;
    }

    public String getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getRound() {
        return round;
    }

    public String getMultiCameras() {
        return multiCameras;
    }

    public int getGameType() {
        return gameType;
    }

    public String getNotes() {
        return notes;
    }

    public String getBlackoutStations() {
        return blackoutStations;
    }

    public String getTbd() {
        return tbd;
    }

    public List<NLSProgram> getHighlight() {
        return highlight;
    }

    public List<NLSProgram> getRelated() {
        return related;
    }

    public String getFree() {
        return free;
    }
}
