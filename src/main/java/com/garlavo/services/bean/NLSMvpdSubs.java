/*
 * Holds three String lists for programs, games and channels, each tagged with its own
 * XmlListElement name (program, game, channel). Only getters exist, and each list stays null
 * unless filled in.
 */
package com.garlavo.services.bean;

import com.garlavo.services.util.XmlListElement;

import java.io.Serializable;
import java.util.List;

public class NLSMvpdSubs implements Serializable {

    private static final long serialVersionUID = -5217186077922486015L;

    @XmlListElement(name = "program")
    private List<String> programs;
    @XmlListElement(name = "game")
    private List<String> games;
    @XmlListElement(name = "channel")
    private List<String> channels;

    public List<String> getPrograms() {
        return programs;
    }

    public List<String> getGames() {
        return games;
    }

    public List<String> getChannels() {
        return channels;
    }
}
