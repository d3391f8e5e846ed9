/*
 * Media params for a game, typed EVENTGAME by default; setTeamGame switches _mediaType between
 * TEAMGAME and EVENTGAME, and the game id uses the generic id key.
 */
package com.garlavo.android.tracking.core.params.media;

public class GameMedia extends MediaParams {

    public GameMedia() {
        super("EVENTGAME");
    }

    public GameMedia setGameId(String value) {
        put("id", value);
        return this;
    }

    public GameMedia setHomeTeamName(String value) {
        put("homeTeamName", value);
        return this;
    }

    public GameMedia setAwayTeamName(String value) {
        put("awayTeamName", value);
        return this;
    }

    public GameMedia setTeamGame(boolean value) {
        // The last call wins, so passing false restores EVENTGAME.
        setMediaType(value ? "TEAMGAME" : "EVENTGAME");
        return this;
    }

    public GameMedia setGameStartDate(String value) {
        put("gameStartDate", value);
        return this;
    }
}
