/*
 * Converts a game or program UI item plus its media request into tracking media params for the
 * tracking library. buildParams dispatches on the item type, and the private builders fill in ids,
 * names, dates, the ppt JSON and a _mediaStatus value taken from the request type. Invalid input
 * goes through reportError, which either throws or logs depending on throwOnError. The logger is
 * set by the members injector, so instances should come from the factory.
 */
package com.garlavo.app.core.tracking;

import com.garlavo.android.tracking.core.params.TrackingParams;
import com.garlavo.android.tracking.core.params.media.GameMedia;
import com.garlavo.android.tracking.core.params.media.ProgramMedia;
import com.garlavo.app.core.bean.UIGame;
import com.garlavo.app.core.bean.UIProgram;
import com.garlavo.app.core.bean.UITeam;
import com.garlavo.media.control.MediaRequest;

import org.json.JSONObject;
import org.slf4j.Logger;

public class TrackingParamsBuilder {
    /**
     * Set by the members injector; reportError uses it when throwOnError is false.
     */
    Logger logger;

    /**
     * When true, bad input throws IllegalArgumentException instead of being logged.
     */
    public boolean throwOnError = false;

    /**
     * When not throwing, the method logs the message and always returns null.
     */
    public TrackingParamsBuilder reportError(String errorMessage){
        if(throwOnError) {
            throw new IllegalArgumentException(errorMessage);
        }
        else{
            logger.error(errorMessage);
            return null;
        }
    }

    /**
     * A null item is reported and then falls through both instanceof checks, so the result is null
     * when not throwing; items of any other type also give null.
     */
    public TrackingParams buildParams(Object item, boolean isHTML5, MediaRequest mediaRequest, JSONObject pptJson) {
        if(item == null){
            reportError("NLTrackingParams Item can not be NULL!");
        }
        if(item instanceof UIGame){
            return buildGameParams((UIGame)item, isHTML5, mediaRequest, pptJson);
        }
        else if(item instanceof UIProgram){
            return buildProgramParams((UIProgram)item, isHTML5, mediaRequest, pptJson);
        }
        return null;
    }

    private GameMedia buildGameParams(UIGame game, boolean isHTML5, MediaRequest mediaRequest, JSONObject pptJson) {
        // Without a media request, no params are built and null is returned after the error is
        // reported.
        if(mediaRequest == null){
            reportError("NLTrackingParams mediaRequest can not be NULL!");
            return null;
        }

        GameMedia params = new GameMedia();
        UITeam homeTeam = game.getHomeTeam();
        UITeam awayTeam = game.getAwayTeam();
        // A missing team gives an empty name rather than null.
        String homeTeamName = homeTeam != null ? homeTeam.getName() : "";
        String awayTeamName = awayTeam != null ? awayTeam.getName() : "";
        params.setAwayTeamName(awayTeamName)
                .setHomeTeamName(homeTeamName)
                .setGameStartDate(game.getDateString())
                .setGameId(game.getId()).setPptJson(pptJson);
        // Request type 2 is labelled LIVE and types 1 and 0 are labelled VOD; any other type
        // leaves _mediaStatus unset.
        if(mediaRequest.getType() == 2){
            params.put("_mediaStatus", "LIVE");
        }
        else if(mediaRequest.getType() == 1){
            params.put("_mediaStatus", "VOD");
        }
        else if(mediaRequest.getType() == 0){
            params.put("_mediaStatus", "VOD");
        }
        // Records whether the item is a team game, as reported by the game bean.
        params.setTeamGame(game.isGame());
        return params;
    }

    private ProgramMedia buildProgramParams(UIProgram program, boolean isHTML5, MediaRequest mediaRequest, JSONObject pptJson) {
        if(mediaRequest == null){
            reportError("NLTrackingParams mediaRequest can not be NULL!");
            return null;
        }

        ProgramMedia params = new ProgramMedia();
        if(mediaRequest.getType() == 2){
            params.put("_mediaStatus", "LIVE");
        }
        else if(mediaRequest.getType() == 1){
            params.put("_mediaStatus", "VOD");
        }
        else if(mediaRequest.getType() == 0){
            params.put("_mediaStatus", "VOD");
        }
        // Program params carry the id, ppt JSON, name and run time; no team or date fields are
        // set.
        params.setProgramId(program.getId());
        params.setPptJson(pptJson);
        params.put("name", program.getName());
        params.put("beginDateTime", program.getRunTime());
        return params;
    }
}
