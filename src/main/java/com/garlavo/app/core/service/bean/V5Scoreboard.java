/*
 * Holds one game entry inside V5GamesScoreboard: team ids as ints, scores and time as strings,
 * game, sport and entry ids, a status int and three single-letter string fields. It has only
 * getters; values arrive through the Parcel constructor or from outside the class. The parcel
 * round trip carries all twelve fields in a fixed order.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class V5Scoreboard implements Parcelable {

    public static final Creator<V5Scoreboard> CREATOR = new Creator<V5Scoreboard>() {
        public V5Scoreboard createFromParcel(Parcel source) {
            return new V5Scoreboard(source);
        }

        public V5Scoreboard[] newArray(int size) {
            return new V5Scoreboard[size];
        }
    };

    /**
     * Team ids are ints and are 0 when absent, while the scores are strings and stay null.
     */
    private int awayTeamId;
    private String awayTeamScore;
    private String c;
    private String gameId;
    private String gameTime;
    private int homeTeamId;
    private String homeTeamScore;
    private String id;
    private String p;
    private String sportId;
    /**
     * status starts at -1 instead of Java's default 0, so an instance built with the no-argument
     * constructor that never receives a status reports -1. The parcel copies whatever value is
     * present, -1 included.
     */
    private int status = -1;
    private String s;

    public V5Scoreboard() {
    }

    /**
     * The twelve fields are read in exactly the order writeToParcel writes them: int, four
     * strings, int, four strings, int, string. A change on one side must be mirrored on the other,
     * or every later read is misaligned.
     */
    private V5Scoreboard(Parcel in) {
        this.awayTeamId = in.readInt();
        this.awayTeamScore = in.readString();
        this.c = in.readString();
        this.gameId = in.readString();
        this.gameTime = in.readString();
        this.homeTeamId = in.readInt();
        this.homeTeamScore = in.readString();
        this.id = in.readString();
        this.p = in.readString();
        this.sportId = in.readString();
        this.status = in.readInt();
        this.s = in.readString();

    }

    public int getAwayTeamId() {
        return awayTeamId;
    }

    public String getAwayTeamScore() {
        return awayTeamScore;
    }

    public String getC() {
        return c;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameTime() {
        return gameTime;
    }

    public int getHomeTeamId() {
        return homeTeamId;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public String getId() {
        return id;
    }

    public String getP() {
        return p;
    }

    public String getSportId() {
        return sportId;
    }

    public int getStatus() {
        return status;
    }

    public String getS() {
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.awayTeamId);
        dest.writeString(this.awayTeamScore);
        dest.writeString(this.c);
        dest.writeString(this.gameId);
        dest.writeString(this.gameTime);
        dest.writeInt(this.homeTeamId);
        dest.writeString(this.homeTeamScore);
        dest.writeString(this.id);
        dest.writeString(this.p);
        dest.writeString(this.sportId);
        dest.writeInt(this.status);
        dest.writeString(this.s);
    }
}
