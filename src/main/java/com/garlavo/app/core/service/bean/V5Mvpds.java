/*
 * Holds the list of V5Mvpd entries, implements CommonParser.XmlParsable and Parcelable, and
 * provides two lookups: a list of visible entries and a search by id. getAvailableMVPDs also sets
 * the image base on each entry, so logo URLs are usable on entries that have passed through it or
 * been given a base directly.
 */
package com.garlavo.app.core.service.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * MVPD list
 */
public class V5Mvpds implements Parcelable, CommonParser.XmlParsable {

    public static final Creator<V5Mvpds> CREATOR = new Creator<V5Mvpds>() {
        public V5Mvpds createFromParcel(Parcel source) {
            return new V5Mvpds(source);
        }

        public V5Mvpds[] newArray(int size) {
            return new V5Mvpds[size];
        }
    };
    private ArrayList<V5Mvpd> mvpd;

    public List<V5Mvpd> getAvailableMVPDs(String locMvpdImages) {
        ArrayList<V5Mvpd> available = new ArrayList<V5Mvpd>();
        if (mvpd != null) {
            for (V5Mvpd vmvpd : mvpd) {
                // The image base is set on every entry before the hide check, hidden ones
                // included. This changes the stored entries themselves, so earlier holders of the
                // same objects see the new base too.
                vmvpd.setLocMVPDImages(locMvpdImages);
                if (vmvpd.isHide()) continue;
                available.add(vmvpd);
            }
        }
        return available;
    }

    /**
     * The search scans the list and returns the first entry whose id equals mvpdId. A null list,
     * or a null or empty id, returns null, so getMvpdName returns null in those cases as well.
     */
    public V5Mvpd getMvpd(String mvpdId) {
        if (mvpd != null && !TextUtils.isEmpty(mvpdId)) {
            for (V5Mvpd vmvpd : mvpd) {
                if (TextUtils.equals(mvpdId, vmvpd.getId())) {
                    return vmvpd;
                }
            }
        }
        return null;
    }

    public String getMvpdName(String mvpdId) {
        V5Mvpd vmvpd = getMvpd(mvpdId);
        return vmvpd != null ? vmvpd.getName() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mvpd);
    }

    public V5Mvpds() {
    }

    private V5Mvpds(Parcel in) {
        this.mvpd = in.createTypedArrayList(V5Mvpd.CREATOR);
    }


}
