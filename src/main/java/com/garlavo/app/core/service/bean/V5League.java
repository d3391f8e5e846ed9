/*
 * Holds one league record with an id, a name, a numeric group, an external id, a tournament string
 * and a list of V5LeagueTeam entries, read through getters only. It is Parcelable. V5LeagueGroups
 * and V5SportsLeagues hold lists of it, so its parcel layout is nested inside theirs.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class V5League implements Parcelable {

    public static final Creator<V5League> CREATOR = new Creator<V5League>() {
        public V5League createFromParcel(Parcel source) {
            return new V5League(source);
        }

        public V5League[] newArray(int size) {
            return new V5League[size];
        }
    };
    private String id;
    private String name;
    /**
     * As an int, leagueGroup is 0 when nothing sets it, while the string fields stay null.
     */
    private int leagueGroup;
    private String extId;
    private String tournament;
    private ArrayList<V5LeagueTeam> teams;

    public V5League() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLeagueGroup() {
        return leagueGroup;
    }

    public String getExtId() {
        return extId;
    }

    public String getTournament() {
        return tournament;
    }

    public ArrayList<V5LeagueTeam> getTeams() {
        return teams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.leagueGroup);
        dest.writeString(this.extId);
        dest.writeString(this.tournament);
        // The teams list is written last and rebuilt with V5LeagueTeam.CREATOR. A null list is
        // written as a null marker and read back as null, not as an empty list, so callers of
        // getTeams must handle null.
        dest.writeTypedList(teams);
    }

    private V5League(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.leagueGroup = in.readInt();
        this.extId = in.readString();
        this.tournament = in.readString();
        this.teams = in.createTypedArrayList(V5LeagueTeam.CREATOR);
    }
}
