/*
 * Holds a named group of V5League entries and implements both CommonParser.JsonParsable and
 * Parcelable. V5SportsLeagues.getLeaguesAndGroups flattens the leagues of every group into one
 * list.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;

public class V5LeagueGroups implements Parcelable, CommonParser.JsonParsable {

    public static final Creator<V5LeagueGroups> CREATOR = new Creator<V5LeagueGroups>() {
        public V5LeagueGroups createFromParcel(Parcel source) {
            return new V5LeagueGroups(source);
        }

        public V5LeagueGroups[] newArray(int size) {
            return new V5LeagueGroups[size];
        }
    };
    private String id;
    private String name;
    private ArrayList<V5League> leagues;

    public V5LeagueGroups() {
    }

    public ArrayList<V5League> getLeagues() {
        return leagues;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // The order id, name, leagues must match the Parcel constructor. Each league is written
        // through its own writeToParcel, so its teams are nested inside this parcel.
        dest.writeTypedList(this.leagues);
    }

    private V5LeagueGroups(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.leagues = in.createTypedArrayList(V5League.CREATOR);
    }
}
