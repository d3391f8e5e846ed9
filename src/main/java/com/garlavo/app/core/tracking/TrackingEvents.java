/*
 * Static helpers that turn app events into tracking records and send them through the shared
 * tracking core singleton. Most page helpers build a PageTrack of type PAGE with a fixed category
 * and pageName plus a name field, and send nothing when that name is empty. Program and game
 * helpers pull their names and dates from UI beans and format dates with formatDate. Error, login
 * and ad events use TrackEvent with a type, category or action instead of a page.
 */
package com.garlavo.app.core.tracking;

import android.text.TextUtils;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.params.event.PageTrack;
import com.garlavo.android.tracking.core.params.event.TrackEvent;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.bean.UITeam;
import com.garlavo.engine.application.config2.DateManager;

import java.util.Date;

public class TrackingEvents {
    public static void startSession() {
        TrackingManager.getInstance().beginTracking();
    }

    public static void endSession() {
        TrackingManager.getInstance().endTracking();
    }

    /**
     * Generic page view with an empty category; the caller supplies both the event and pageName,
     * and no empty check is made.
     */
    public static void trackPageView(String event, String pageName){
        PageTrack pageTrack = new PageTrack("PAGE", "", event);
        pageTrack.put("pageName", pageName);
        TrackingManager.getInstance().track(pageTrack);
    }

    /**
     * Sends a PURCHASE START event from the SETTINGS page only when purchaseName has text.
     */
    public static void trackPurchaseStart(String purchaseName){
        if(!TextUtils.isEmpty(purchaseName)) {
            PageTrack pageTrack = new PageTrack("PAGE", "PURCHASE", "START");
            pageTrack.put("pageName", "SETTINGS");
            pageTrack.put("name", purchaseName);
            TrackingManager.getInstance().track(pageTrack);
        }
    }

    public static void trackNewsDetail(String newsName, String event){
        if(!TextUtils.isEmpty(newsName)) {
            PageTrack pageTrack = new PageTrack("PAGE", "NEWS_DETAIL", event);
            pageTrack.put("pageName", "NEWS");
            pageTrack.put("name", newsName);
            TrackingManager.getInstance().track(pageTrack);
        }
    }

    public static void trackLeaguePage(String league, String event){
        if(!TextUtils.isEmpty(league)) {
            PageTrack pageTrack = new PageTrack("PAGE", "LEAGUE", event);
            pageTrack.put("pageName", "STATISTICS");
            pageTrack.put("name", league);
            TrackingManager.getInstance().track(pageTrack);
        }
    }

    public static void trackHomeLink(String name){
        if(!TextUtils.isEmpty(name)) {
            PageTrack pageTrack = new PageTrack("PAGE", "HOME_LINK", "CLICK");
            pageTrack.put("pageName", "HOME");
            pageTrack.put("name", name);
            TrackingManager.getInstance().track(pageTrack);
        }
    }

    public static void trackNotificationSetting(String subcategory, String event){
        if(!TextUtils.isEmpty(subcategory)){
            PageTrack pageTrack = new PageTrack("PAGE", "NOTIFICATION", event);
            pageTrack.put("pageName", "SETTINGS");
            pageTrack.put("name", subcategory);
            TrackingManager.getInstance().track(pageTrack);
        }
    }

    public static void trackSignInStart(String name){
        if(!TextUtils.isEmpty(name)){
            PageTrack pageTrack = new PageTrack("PAGE", "SIGN_IN", "START");
            pageTrack.put("pageName", "SETTINGS");
            pageTrack.put("name", name);
            TrackingManager.getInstance().track(pageTrack);
        }
    }

    /**
     * Builds a PROGRAM record but sends it only when both the display name and the formatted
     * release date are non-empty. A null program sends nothing.
     */
    public static void trackProgram(UIProgram program, String event, String pageName){
        if(program != null){
            String name = getProgramDisplayName(program);
            String releaseDate = formatDate(program.getReleaseDate());

            PageTrack pageTrack = new PageTrack("PAGE", "PROGRAM", event);
            pageTrack.put("pageName", pageName);
            pageTrack.put("id", program.getId());
            pageTrack.put("name", name);
            pageTrack.put("releaseDate", releaseDate);

            // If the program has neither a name nor an SEO name, or its release date formats to an
            // empty string, the record is dropped.
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(releaseDate)){
                TrackingManager.getInstance().track(pageTrack);
            }
        }
    }

    /**
     * Game click records carry either team names or, when no away team name exists, the game's
     * event name. The category is empty and the event is CLICK.
     */
    public static void trackGameClick(UIGame game, String pageName){
        if(game != null){
            String gameId = game.getId();
            String awayTeamName = "", homeTeamName = "", gameStartDate = "";
            UITeam awayTeam = game.getAwayTeam();
            if(awayTeam != null){
                awayTeamName = awayTeam.getName();
            }
            UITeam homeTeam = game.getHomeTeam();
            if(homeTeam != null){
                homeTeamName = homeTeam.getName();
            }
            else{
                // With no home team, the home name copies the away name, so a one-team game
                // reports that team as both sides.
                homeTeamName = awayTeamName;
            }

            gameStartDate = formatDate(game.getGmtDate());

            PageTrack pageTrack = new PageTrack("PAGE", "", "CLICK");
            // Example: away team null gives an empty awayTeamName, so only name gets the event
            // name and the team fields are left out; with an away team named X and no home team,
            // both awayTeamName and homeTeamName are X.
            if(TextUtils.isEmpty(awayTeamName)){
                pageTrack.put("name", game.getEventName());
            }
            else {
                pageTrack.put("awayTeamName", awayTeamName);
                pageTrack.put("homeTeamName", homeTeamName);
            }
            pageTrack.put("pageName", pageName);
            pageTrack.put("id", gameId);
            pageTrack.put("gameStartDate", gameStartDate);
            TrackingManager.getInstance().track(pageTrack);
        }
    }

    /**
     * Formats with the month/day/four-digit-year pattern through the app's DateManager facade.
     */
    public static String formatDate(Date date){
        return DateManager.DateFacade.formatDate(date, "MM/dd/yyyy");
    }

    /**
     * Prefers the program name and falls back to the SEO name when the name is null or empty.
     */
    private static String getProgramDisplayName(UIProgram program){
        String name;
        name = !TextUtils.isEmpty(program.getName()) ? program.getName() : program.getSeoName();
        return name;
    }

    /**
     * The error code becomes the track category; no action is set, and the message is sent as
     * given, even if empty.
     */
    public static void trackError(String errorCode, String errorMessage){
        TrackEvent params = new TrackEvent();
        params.setTrackType("EVENT");
        params.setTrackCategory(errorCode);
        params.put("errorMessage", errorMessage);
        TrackingManager.getInstance().track(params);
    }

    public static void trackLoginSuccess(String userId){
        TrackEvent params = new TrackEvent();
        params.setTrackType("EVENT");
        params.setTrackCategory("LOGIN_SUCCESS");
        params.put("userId", userId);
        TrackingManager.getInstance().track(params);
    }

    /**
     * Ad start and stop both tag the content id with adType preroll; stop also reports the played
     * duration as a float.
     */
    public static void trackAdStart(String contentId){
        TrackEvent params = new TrackEvent();
        params.setTrackType("AD");
        params.setTrackAction("START");
        params.put("id", contentId);
        params.put("adType", "preroll");
        TrackingManager.getInstance().track(params);
    }

    public static void trackAdStop(String contentId, float adPlayedDuration){
        TrackEvent params = new TrackEvent();
        params.setTrackType("AD");
        params.setTrackAction("STOP");
        params.put("id", contentId);
        params.put("adType", "preroll");
        params.put("adPlayedDuration", adPlayedDuration);
        TrackingManager.getInstance().track(params);
    }
}
