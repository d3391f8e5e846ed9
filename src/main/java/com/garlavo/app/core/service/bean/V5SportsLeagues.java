/*
 * Holds three lists (sports, league groups and top-level leagues) and merges the group leagues
 * with the top-level ones in getLeaguesAndGroups. writeToParcel writes the three lists in order,
 * and the Parcel constructor reads them back with the V5Sport, V5LeagueGroups and V5League
 * creators.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;
import java.util.List;

public class V5SportsLeagues implements Parcelable, CommonParser.JsonParsable {

    public static final Creator<V5SportsLeagues> CREATOR = new Creator<V5SportsLeagues>() {
        public V5SportsLeagues createFromParcel(Parcel source) {
            return new V5SportsLeagues(source);
        }

        public V5SportsLeagues[] newArray(int size) {
            return new V5SportsLeagues[size];
        }
    };

    private ArrayList<V5Sport> sports;
    private ArrayList<V5LeagueGroups> leagueGroups;
    private ArrayList<V5League> leagues;

    /**
     * Builds a new list: first the leagues of each group in group order, then the top-level
     * leagues. Example: groups [A:[L1,L2], B:null] and leagues [L3] give [L1, L2, L3]. Nothing is
     * removed as a duplicate, so a league present both in a group and at the top level appears
     * twice. When everything is null the result is an empty list.
     */
    public List<V5League> getLeaguesAndGroups() {
        List<V5League> total = new ArrayList<V5League>();
        if (leagueGroups != null && leagueGroups.size() > 0) {
            for (V5LeagueGroups groups : leagueGroups) {
                if (groups.getLeagues() != null) {
                    total.addAll(groups.getLeagues());
                }
            }
        }
        if (leagues != null) {
            total.addAll(leagues);
        }
        return total;
    }

    public ArrayList<V5LeagueGroups> getLeagueGroups() {
        return leagueGroups;
    }

    public ArrayList<V5League> getLeagues() {
        return leagues;
    }

    public ArrayList<V5Sport> getSports() {
        return sports;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three lists must be read back in this same order. Each may be null and then comes
        // back as null.
        dest.writeTypedList(sports);
        dest.writeTypedList(leagueGroups);
        dest.writeTypedList(leagues);
    }

    public V5SportsLeagues() {
    }

    private V5SportsLeagues(Parcel in) {
        this.sports = in.createTypedArrayList(V5Sport.CREATOR);
        this.leagueGroups = in.createTypedArrayList(V5LeagueGroups.CREATOR);
        this.leagues = in.createTypedArrayList(V5League.CREATOR);
    }
}
