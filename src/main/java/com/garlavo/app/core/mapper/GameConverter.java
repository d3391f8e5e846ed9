/*
 * Maps a service game onto a UI game. It parses the GMT date string once and derives the local
 * date, local time and an upper-cased round label from that instant. Both teams go through the
 * team converter, logo paths come from the image path builder, and the state enum is translated.
 */
package com.garlavo.app.core.mapper;

import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.services.bean.NLSGame;

import java.util.Date;

public class GameConverter extends Converter<NLSGame, UIGame> {
    /**
     * These four helpers are package-private and set by the members injector; convert dereferences
     * them, so an uninjected instance throws NullPointerException on any non-null source.
     */
    DateParser dates;
    DateFormatter localDates;
    ImagePathBuilder imageUrls;
    TeamConverter teamConverter;

    GameConverter() {}

    @Override
    public UIGame convert(NLSGame source) {
        UIGame game = null;
        if (source != null) {
            game = new UIGame();
            game.setFree(source.getFree());
            // dates
            Date gmt = dates.parseGmt(source.getDateTimeGMT());
            game.setGmtDate(gmt);
            game.setLocalDate(localDates.formatDate(gmt));
            game.setLocalTime(localDates.formatTime(gmt));

            game.setId(source.getId());
            game.setSeoName(source.getSeoName());
            game.setSportName(source.getSportName());
            game.setSportLogo(imageUrls.sportLogoPath(source));
            game.setGame(source.isGame());
            game.setEventName(source.getName());

            // The team converter returns null for a missing team, so a game without an away side
            // keeps a null away team.
            game.setHomeTeam(teamConverter.convert(source.getHomeTeam()));
            game.setAwayTeam(teamConverter.convert(source.getAwayTeam()));

            game.setAvailablePrograms(source.getAvailablePrograms());

            game.setGameState(toGameState(source.getGameState()));
            // A null formatted value becomes an empty string; otherwise it is upper-cased in the
            // default locale, so for example "mon" becomes "MON".
            String roundDate = localDates.formatDateTime(gmt);
            if (roundDate == null) {
                roundDate = "";
            } else {
                roundDate = roundDate.toUpperCase();
            }
            game.setRoundDate(roundDate);

            game.setDateTimeGMT(dates.parseGmt(source.getDateTimeGMT()));
            game.setDateString(source.getDate());
            game.setEndDateTimeGMT(dates.parseGmt(source.getEndDateTimeGMT()));

            game.setLeagueId(source.getLeagueId());
            game.setLeagueName(source.getLeagueName());
            game.setLeagueLogo(imageUrls.leagueLogoPath(source));
            game.setRound(source.getRound());
        }
        return game;
    }

    /**
     * Each known state maps to the UI state of the same name, and any other constant maps to
     * UNAVAILABLE; a null state throws NullPointerException from the switch.
     */
    private UIGame.GameState toGameState(NLSGame.GameState state) {
        switch (state) {
            case UPCOMING:
                return UIGame.GameState.UPCOMING;
            case LIVE:
                return UIGame.GameState.LIVE;
            case LIVE_DVR:
                return UIGame.GameState.LIVE_DVR;
            case ARCHIVE:
                return UIGame.GameState.ARCHIVE;
            case PENDING:
                return UIGame.GameState.PENDING;
            default:
                return UIGame.GameState.UNAVAILABLE;
        }
    }


}
