/*
 * Holds one scoreboard payload: a game date string, a list of V5Scoreboard entries and a string t.
 * It implements CommonParser.JsonParsable and Parcelable and has no setters, so its fields come
 * from the Parcel constructor or from code outside the class. The Parcel constructor reads the
 * fields in the order writeToParcel writes them: date, list, t.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;

public class V5GamesScoreboard implements Parcelable, CommonParser.JsonParsable {

    public static final Creator<V5GamesScoreboard> CREATOR = new Creator<V5GamesScoreboard>() {
        public V5GamesScoreboard createFromParcel(Parcel source) {
            return new V5GamesScoreboard(source);
        }

        public V5GamesScoreboard[] newArray(int size) {
            return new V5GamesScoreboard[size];
        }
    };

    private String curGameDate;
    private ArrayList<V5Scoreboard> sb;
    private String t;

    public String getCurGameDate() {
        return curGameDate;
    }

    public ArrayList<V5Scoreboard> getSb() {
        return sb;
    }

    public String getT() {
        return t;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.curGameDate);
        // writeTypedList accepts a null list, and createTypedArrayList then returns null, so a
        // missing sb comes back from the parcel as null rather than as an empty list.
        dest.writeTypedList(sb);
        dest.writeString(this.t);
    }

    public V5GamesScoreboard() {
    }

    private V5GamesScoreboard(Parcel in) {
        this.curGameDate = in.readString();
        this.sb = in.createTypedArrayList(V5Scoreboard.CREATOR);
        this.t = in.readString();
    }
}
