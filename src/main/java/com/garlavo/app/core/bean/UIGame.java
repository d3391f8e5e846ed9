/*
 * Models one scheduled game or non-game event as a UI list entry of type TYPE_GAME and as a
 * GAMediaLine. Callers fill it through setters; hasStarted, hasBroadcast, hasCondensed and
 * isFreeNeedRegister are computed on each call from the stored state, program flags and free
 * string. getDescription and getVideoState build the media line values, and getGameNotification
 * turns the id, a display name and dateTimeGMT into a notification. Nothing is validated on set,
 * so the derived methods carry the null preconditions noted on them.
 */
package com.garlavo.app.core.bean;

import android.text.TextUtils;

import com.garlavo.engine.application.config2.DateManager;
import com.garlavo.notification.bean.impl.GameNotification;

import java.io.Serializable;
import java.util.Date;

/**
 * To present a GAME, maybe home game or away game
 */
public class UIGame extends UIEntry.SimpleEntry implements GAMediaLine, Serializable {

    /**
     * Bit flags within availablePrograms; a game can have both, e.g. 9 = 1 | 8.
     */
    public static final int AVAILABLEPROGRAMS_BROADCAST = 1;
    public static final int AVAILABLEPROGRAMS_CONDENSED = 8;
    public enum GameState {
        UNAVAILABLE, UPCOMING, LIVE, LIVE_DVR, ARCHIVE, PENDING
    }

    private String id;
    private Date gmtDate;
    private GameState gameState;
    private String localDate;
    private String localTime;
    private int availablePrograms;
    private String period;
    private String clock;
    private String sportName;
    private String sportLogo;
    private boolean isGame;
    private String eventName;
    private UITeam homeTeam;
    private UITeam awayTeam;
    private String dateString;
    private Date dateTimeGMT;
    private Date endDateTimeGMT;
    private String leagueId;
    private String leagueName;
    private String leagueLogo;
    private String round;
    private String roundDate;
    /**
     * Free status as a string; isFreeNeedRegister tests it against "0".
     */
    private String free;

    private String seoName;

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    /**
     * True only when free is exactly "0"; null or any other value, such as "1", gives false, since
     * TextUtils.equals treats null as unequal to a non-null string.
     */
    public boolean isFreeNeedRegister() {
        return TextUtils.equals("0", getFree());
    }

    public UIGame() {
        super(TYPE_GAME);
    }

    @Override public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeoName() {
        return seoName;
    }

    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }

    public int getAvailablePrograms() {
        return availablePrograms;
    }

    public void setAvailablePrograms(int availablePrograms) {
        this.availablePrograms = availablePrograms;
    }

    /**
     * Counts LIVE, LIVE_DVR and ARCHIVE as started; UPCOMING, PENDING, UNAVAILABLE and a null
     * state all give false.
     */
    public boolean hasStarted() {
        return getGameState() == GameState.LIVE
                || getGameState() == GameState.LIVE_DVR
                || getGameState() == GameState.ARCHIVE;
    }

    public GameState getGameState() {
        return gameState;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public Date getGmtDate() {
        return gmtDate;
    }

    public void setGmtDate(Date gmtDate) {
        this.gmtDate = gmtDate;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getLocalDate() {
        return localDate;
    }

    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    /**
     * Tests the low bit, the broadcast flag: availablePrograms 9 gives true here and in
     * hasCondensed, while 8 gives false here but true there.
     */
    public boolean hasBroadcast() {
        return (availablePrograms & 1) == 1;
    }

    /**
     * Tests bit value 8, the condensed flag, ignoring every other bit.
     */
    public boolean hasCondensed() {
        return (availablePrograms & 8) == 8;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getClock() {
        return clock;
    }

    public void setClock(String clock) {
        this.clock = clock;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getSportLogo() {
        return sportLogo;
    }

    public void setSportLogo(String sportLogo) {
        this.sportLogo = sportLogo;
    }

    public boolean isGame() {
        return isGame;
    }

    public void setGame(boolean game) {
        isGame = game;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public UITeam getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(UITeam homeTeam) {
        this.homeTeam = homeTeam;
    }

    public UITeam getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(UITeam awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * With an away team name it builds id:away@home on date [id]; e.g. id 42, away A, home B gives
     * "42:A@B on D [42]", where D is gmtDate in d/MM/yyyy form. With no away team or an empty away
     * name it writes id and seoName run together, then " on " and the date, leaving out the home
     * name.
     */
    @Override public String getDescription() {
        StringBuffer sb = new StringBuffer();
        String awayName = (getAwayTeam() != null) ? getAwayTeam().getName() : "";
        String homeName = (getHomeTeam() != null) ? getHomeTeam().getName() : "";

        // Formats gmtDate, not dateTimeGMT; the two fields are set separately.
        String date = formatLocalDate(getGmtDate());

        if (TextUtils.isEmpty(awayName)) {
            sb.append(getId());
            sb.append(getSeoName());
            sb.append(" on ");
            sb.append(date);
        } else {
            sb.append(getId());
            sb.append(":");
            sb.append(awayName);
            sb.append("@");
            sb.append(homeName);
            sb.append(" on ");
            sb.append(date);
            sb.append(" [");
            sb.append(getId()); //log the eventID into description
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * Day without a leading zero, two-digit month and four-digit year, formatted through
     * DateManager.DateFacade.
     */
    public String formatLocalDate(Date date) {
        String d;
        d = DateManager.DateFacade.formatDate(date, "d/MM/yyyy");
        return d;
    }

    /**
     * Only LIVE maps to Video Live; every other state falls through to Video On Demand. A null
     * game state throws NullPointerException, because switching on a null enum does.
     */
    @Override public String getVideoState() {
        String state;
        switch (getGameState()) {
            case LIVE:
                state = GAMediaLine.VideoState.VIDEO_LIVE.getValue();
                break;
            case LIVE_DVR:
            case UPCOMING:
            case PENDING:
            case UNAVAILABLE:
            case ARCHIVE:
            default:
                state = GAMediaLine.VideoState.VIDEO_ON_DEMAND.getValue();
        }
        return state;
    }

    public Date getDateTimeGMT() {
        return dateTimeGMT;
    }

    public void setDateTimeGMT(Date dateTimeGMT) {
        this.dateTimeGMT = dateTimeGMT;
    }

    public Date getEndDateTimeGMT() {
        return endDateTimeGMT;
    }

    public void setEndDateTimeGMT(Date endDateTimeGMT) {
        this.endDateTimeGMT = endDateTimeGMT;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getLeagueLogo() {
        return leagueLogo;
    }

    public void setLeagueLogo(String leagueLogo) {
        this.leagueLogo = leagueLogo;
    }

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public String getRoundDate() {
        return roundDate;
    }

    public void setRoundDate(String roundDate) {
        this.roundDate = roundDate;
    }

    /**
     * Passes id as both of the first two arguments and the start time in milliseconds from
     * dateTimeGMT, so dateTimeGMT must be set first or getTime() throws NullPointerException.
     */
    public GameNotification getGameNotification() {
        return new GameNotification(this.id, this.id, this.getName(), this.getDateTimeGMT().getTime());
    }

    /**
     * A game uses the home-versus-away name; a non-game event uses eventName.
     */
    private String getName() {
        return this.isGame() ? this.getAwayHomeName() : this.getEventName();
    }

    /**
     * Puts the home team first: home B, away A gives "B V A"; a missing team leaves its side
     * empty, e.g. " V A".
     */
    public String getAwayHomeName() {
        return ((this.getHomeTeam() == null) ? "" : this.getHomeTeam().getName()) + " V " + ((this.getAwayTeam() == null) ? "" : this.getAwayTeam().getName());
    }
}
