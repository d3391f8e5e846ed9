/*
 * Parcelable request naming an in-app destination plus an extras bundle. It is written as the
 * destination's ordinal, or -1 for none, followed by the bundle, and CREATOR reads both back in
 * that order.
 */
package com.garlavo.app.core.application.deeplink;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DeepLinkRequest implements Parcelable {
    public enum Destination {
        MAIN,
        GAME,
        NEWS,
        PROGRAM,
        MVPDCALLBACK
    }

    private DeepLinkRequest.Destination destination;
    private Bundle extras;

    public DeepLinkRequest(Destination destination, Bundle extras) {
        this.destination = destination;
        this.extras = extras;
    }

    public Destination getDestination() {
        return destination;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal follows declaration order, so GAME is written as 1; the writer and the
        // reader must share the same enum order.
        dest.writeInt(destination == null ? -1 : destination.ordinal());
        dest.writeBundle(extras);
    }

    public static final Creator<DeepLinkRequest> CREATOR = new Creator<DeepLinkRequest>() {
        @Override
        public DeepLinkRequest createFromParcel(Parcel source) {
            return new DeepLinkRequest(source);
        }

        @Override
        public DeepLinkRequest[] newArray(int size) {
            return new DeepLinkRequest[size];
        }
    };

    private DeepLinkRequest(Parcel source) {
        int type = source.readInt();
        // Turns the -1 marker back into null. A value outside the enum's range would throw
        // ArrayIndexOutOfBoundsException.
        destination = type == -1 ? null : Destination.values()[type];
        extras = source.readBundle();
    }
}
