/*
 * Moves a sport's id, name and abbreviation between Android components as a Parcelable:
 * writeToParcel writes the three strings and CREATOR rebuilds an object through the private Parcel
 * constructor. The public constructor leaves all three fields null.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sport of the leagues feed. writeToParcel and the private constructor must read and write the
 * fields in the same order.
 */
public class V5Sport implements Parcelable {

    public static final Creator<V5Sport> CREATOR = new Creator<V5Sport>() {
        public V5Sport createFromParcel(Parcel source) {
            return new V5Sport(source);
        }

        public V5Sport[] newArray(int size) {
            return new V5Sport[size];
        }
    };
    private String id;
    private String name;
    private String abbr;

    public V5Sport() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so unset fields survive the
        // round trip.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.abbr);
    }

    private V5Sport(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.abbr = in.readString();
    }
}
