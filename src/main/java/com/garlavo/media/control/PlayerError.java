/*
 * Mutable error record of two int codes and a message. appendTo writes it as an indented block,
 * which toString also uses.
 */
package com.garlavo.media.control;

public class PlayerError {

    public int what;
    public int extra;
    public String message;

    public StringBuffer appendTo(StringBuffer sb) {
        sb.append("Error:");
        sb.append("\n    ").append("what: ").append(what);
        sb.append("\n    ").append("extra: ").append(extra);
        sb.append("\n    ").append("message: ").append(message);
        return sb;
    }

    @Override
    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
