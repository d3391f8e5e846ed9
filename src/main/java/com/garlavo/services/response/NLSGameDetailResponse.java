/*
 * Parses a game-detail reply straight into a new NLSGame, which getDetail returns.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSGame;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;

public class NLSGameDetailResponse extends NLSResponse implements Serializable {

    private static final long serialVersionUID = -4852863001252990530L;

    private NLSGame game;

    public NLSGame getDetail() {
        return game;
    }

    @Override
    protected void innerParse(String result) {
        // Each parse builds a fresh NLSGame, so values from an earlier parse are not carried over;
        // getDetail returns null until innerParse has run.
        game = new NLSGame();
        XmlObjectParser.fromXml(result, game);
    }
}
