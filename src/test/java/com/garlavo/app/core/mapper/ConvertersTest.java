package com.garlavo.app.core.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.garlavo.app.core.bean.UICategory;
import com.garlavo.app.core.bean.UIDynamicLead;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.helpers.DateFormatter;
import com.garlavo.app.core.helpers.DateParser;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.service.bean.V5HeadLine;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.engine.application.AppModule;
import com.garlavo.engine.application.config2.DateManager;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSTeam;
import com.garlavo.services.response.NLSCategoryProgramsResponse;
import com.garlavo.services.response.NLSHomeResponse;
import com.garlavo.services.util.XmlObjectParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Service beans parsed from the NLS XML and the news JSON, turned into the UI beans by the
 * converters (wired by hand as their Dagger injectors would).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvertersTest {

    /** Image paths come from the remote configuration; here they only name their input. */
    private static final class Paths extends ImagePathBuilder {
        /**
         * Each path only names the value it came from, so "logo/BLU" shows the away team's code
         * was used, not its name.
         */
        @Override public String teamLogoPath(NLSTeam team) { return "logo/" + team.getCode(); }
        @Override public String sportLogoPath(NLSGame game) { return "sport/" + game.getSportId(); }
        @Override public String leagueLogoPath(NLSGame game) { return "league/" + game.getLeagueId(); }
        @Override public String dynamicLeadImagePath(NLSDynamicLead dl) { return "dl/" + dl.getId(); }
        @Override public String programImagePathFor(NLSProgram program, boolean big) {
            return (big ? "big/" : "small/") + program.getImage();
        }
    }

    @Before
    public void registerDates() {
        // The date module as registered at start-up, before any configured time zone applies.
        AppModule.ModuleRegistry.register("lib.manager.date", new DateManager());
    }

    /**
     * Sets each field the converter's injector would fill, including the team converter it hands
     * teams to.
     */
    private GameConverter games() {
        TeamConverter teams = new TeamConverter();
        teams.imageUrls = new Paths();
        GameConverter games = new GameConverter();
        games.dates = new DateParser();
        games.localDates = new DateFormatter();
        games.imageUrls = new Paths();
        games.teamConverter = teams;
        return games;
    }

    @Test
    public void homeLeadsConvertToGameProgramAndLinkLeads() {
        NLSHomeResponse home = new NLSHomeResponse();
        // Three leads in this order: type 0 (game), 1 (program), 5 (link); the indexes below rely
        // on convertAll keeping that order.
        home.handleResponse("<result><dynamicLead>"
                + "<item><id>7</id><type>0</type><title>Final</title><game><id>42</id><gameState>1</gameState>"
                + "<isGame>true</isGame><dateTimeGMT>2016-01-01T20:00:00</dateTimeGMT><sportId>3</sportId>"
                + "<homeTeam><code>RED</code><name>Reds</name><city>Lima</city><score>2</score></homeTeam>"
                + "<awayTeam><code>BLU</code><name>Blues</name><score>1</score></awayTeam></game></item>"
                + "<item><id>8</id><type>1</type><program><id>p1</id><name>Goals</name><image>g_es.jpg</image>"
                + "<runtime>90</runtime></program></item>"
                + "<item><id>9</id><type>5</type><link>http://127.0.0.1/t</link></item></dynamicLead></result>");
        DynamicLeadConverter leads = new DynamicLeadConverter();
        leads.imageUrls = new Paths();
        leads.gameConverter = games();
        ProgramConverter programs = new ProgramConverter();
        programs.dates = new DateParser();
        programs.imageUrls = new Paths();
        leads.programConverter = programs;
        List<UIDynamicLead> ui = leads.convertAll(home.getDynamicLead());

        UIDynamicLead gameLead = ui.get(0);
        assertSame(UIDynamicLead.DynamicLeadType.TYPE_GAME, gameLead.getDynamicLeadType());
        // The lead's image comes from the lead's id (7), not the game's (42).
        assertEquals("dl/7", gameLead.getPrimaryImage());
        UIGame game = gameLead.getGame();
        // gameState 1 is expected to map to LIVE.
        assertEquals(UIGame.GameState.LIVE, game.getGameState());
        assertEquals("Reds", game.getHomeTeam().getName());
        assertEquals("Lima", game.getHomeTeam().getCity());
        assertEquals("logo/BLU", game.getAwayTeam().getLogo());
        // Scores stay strings after conversion.
        assertEquals("1", game.getAwayTeam().getScore());
        assertEquals("sport/3", game.getSportLogo());
        // The time is read as GMT: 1451606400 s (2016-01-01 00:00 UTC) + 20 h × 3600 = 1451678400
        // s.
        assertEquals(1451678400000L, game.getDateTimeGMT().getTime());
        assertNull(gameLead.getProgram());

        UIProgram program = ui.get(1).getProgram();
        assertSame(UIDynamicLead.DynamicLeadType.TYPE_PROGRAM, ui.get(1).getDynamicLeadType());
        assertEquals("p1", program.getId());
        assertEquals("90", program.getRunTime());
        // One image name gives both sizes; only the big flag changes the prefix.
        assertEquals("small/g_es.jpg", program.getImageUrl());
        assertEquals("big/g_es.jpg", program.getBigImageUrl());
        assertEquals(UIEntry.TYPE_PROGRAM, program.getType());

        assertSame(UIDynamicLead.DynamicLeadType.TYPE_LINK, ui.get(2).getDynamicLeadType());
        assertEquals("http://127.0.0.1/t", ui.get(2).getLink());
        // A link lead carries no game.
        assertNull(ui.get(2).getGame());
    }

    @Test
    public void categoriesAndHeadlinesConvertIntoListEntries() throws Exception {
        NLSCategoryProgramsResponse category = new NLSCategoryProgramsResponse();
        category.handleResponse("<result><subCategories><category><id>c2</id><seoName>cup</seoName>"
                + "<name>Cup</name></category></subCategories></result>");
        List<UIEntry> items = new ArrayList<>();
        items.addAll(new CategoryConverter().convertAll(category.getSubCategories()));
        // Sub-categories convert to UICategory, so the cast holds.
        UICategory sub = (UICategory) items.get(0);
        assertEquals("c2", sub.getId());
        assertEquals("Cup", sub.getName());
        assertEquals(UIEntry.TYPE_SUB_CATEGORY, sub.getType());

        V5HeadLine news = CommonParser.parseFromString("{\"id\":\"n1\",\"title\":\"Won\",\"content\":\"Text\","
                + "\"date\":\"Mon, 04 Jan 2016 03:04:05 GMT\",\"image\":\"http://127.0.0.1/n1.jpg\"}", new V5HeadLine());
        HeadLineConverter headLines = new HeadLineConverter();
        headLines.imageUrls = new Paths();
        UIHeadLine headLine = headLines.convert(news);
        assertEquals("n1", headLine.getId());
        assertEquals("Won", headLine.getTitle());
        assertEquals("http://127.0.0.1/n1.jpg", headLine.getImageUrl());
        // Mon, 04 Jan 2016 03:04:05 GMT: 1451606400 + 3 days (259200) + 11045 s = 1451876645 s.
        assertEquals(1451876645000L, headLine.getDateObj().getTime());
        // the noon hour, on the 24-hour clock
        V5HeadLine noon = CommonParser.parseFromString("{\"id\":\"n2\",\"date\":\"Mon, 04 Jan 2016 12:04:05 GMT\"}", new V5HeadLine());
        // 12:04:05 is 43445 s past midnight: 1451865600 + 43445 = 1451909045 s; a 12-hour pattern
        // would read 12 as hour 0, 43200000 ms earlier.
        assertEquals(1451909045000L, headLines.convert(noon).getDateObj().getTime());
    }
}
