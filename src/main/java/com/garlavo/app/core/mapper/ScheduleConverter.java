/*
 * Maps a schedule response onto a UI schedule. It copies the date strings, league groups and group
 * id as they are and converts each game through the game converter. It then builds a display range
 * by parsing the start and end strings and formatting them as local dates.
 */
package com.garlavo.app.core.mapper;

import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UISchedule;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.response.NLSGameScheduleResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleConverter extends Converter<NLSGameScheduleResponse, UISchedule> {
    /**
     * Protected, which also grants package access, so the members injector here can set these
     * fields and subclasses can reach them.
     */
    protected DateFormatter localDates;
    DateParser dates;
    protected GameConverter gameConverter;

    ScheduleConverter() {}

    @Override
    public UISchedule convert(NLSGameScheduleResponse source) {
        UISchedule response = null;
        if (source != null) {
            response = new UISchedule();
            response.setStartDate(source.getStartDate());
            response.setEndDate(source.getEndDate());
            response.setPreviousDate(source.getPreviousDate());
            response.setNextDate(source.getNextDate());
            response.setPreviousMonth(source.getPreviousMonth());
            response.setNextMonth(source.getNextMonth());
            response.setMonth(source.getMonth());
            // Goes through convertGames, so an empty game list becomes null.
            response.setGames(convertGames(source.getGames()));
            response.setLeagueGroups(source.getLeagueGroups());
            response.setLeagueGroupId(source.getLeagueGroupId());

            Date start = dates.parseDate(source.getStartDate());
            Date end = dates.parseDate(source.getEndDate());
            response.setDateRange(localDates.formatRange(start, end));
        }
        return response;
    }

    /**
     * Protected so a subclass can change how games are converted; a null or empty list gives null,
     * and each entry, even a null one, goes to the game converter in order.
     */
    protected List<UIGame> convertGames(List<NLSGame> source) {
        List<UIGame> games = null;
        if (source != null && !source.isEmpty()) {
            games = new ArrayList<UIGame>();
            for (NLSGame game : source) {
                games.add(gameConverter.convert(game));
            }
        }
        return games;
    }
}
