/*
 * Holds a single team entry as listed in V5League.teams: string ids, names and a code, an active
 * flag and a stats id. It has no setters; values come from the Parcel constructor or from outside
 * the class. writeToParcel and the Parcel constructor must handle the seven fields in the same
 * order. If a field is added or moved on one side only, every later read is shifted: statsId would
 * receive the bytes meant for a different field.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class V5LeagueTeam implements Parcelable {

    public static final Creator<V5LeagueTeam> CREATOR = new Creator<V5LeagueTeam>() {
        public V5LeagueTeam createFromParcel(Parcel source) {
            return new V5LeagueTeam(source);
        }

        public V5LeagueTeam[] newArray(int size) {
            return new V5LeagueTeam[size];
        }
    };

    private String id;
    private String extId;
    private String shortName;
    private String name;
    private String code;
    private boolean active;
    private String statsId;

    public String getId() {
        return id;
    }

    public String getExtId() {
        return extId;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isActive() {
        return active;
    }

    public String getStatsId() {
        return statsId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.extId);
        dest.writeString(this.shortName);
        dest.writeString(this.name);
        dest.writeString(this.code);
        // active is sent as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true, so the flag survives the round trip unchanged.
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeString(this.statsId);
    }

    public V5LeagueTeam() {
    }

    private V5LeagueTeam(Parcel in) {
        this.id = in.readString();
        this.extId = in.readString();
        this.shortName = in.readString();
        this.name = in.readString();
        this.code = in.readString();
        this.active = in.readByte() != 0;
        this.statsId = in.readString();
    }
}
