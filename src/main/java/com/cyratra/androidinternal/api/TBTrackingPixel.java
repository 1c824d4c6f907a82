/*
 * Pairs an event name with a URL. It gives the pair value equality, so pixels can be compared or
 * used as keys in hash-based collections, and it can be written to a Parcel and rebuilt from one.
 */
package com.cyratra.androidinternal.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An object with the relevant data regarding a single tracking pixel:
 * the tracking pixel url and the event that represents the type of tracker.
 */
class TBTrackingPixel implements Parcelable {

    @SerializedName("event")
    @Expose
    String event;
    @SerializedName("url")
    @Expose
    String url;

    public TBTrackingPixel(String event, String url) {
        this.event = event;
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TBTrackingPixel other = (TBTrackingPixel) obj;

        // Null-safe comparison: two null events count as equal, and a null never equals a non-null
        // value.
        if (event != null ? !event.equals(other.event) : other.event != null) {
            return false;
        }
        return url != null ? url.equals(other.url) : other.url == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal pixels hash alike; with both fields null the
        // result is 0. Calling a setter on a pixel already held in a HashSet moves its hash.
        int result = event != null ? event.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes event before url; the Parcel constructor must read them back in that same order.
        dest.writeString(this.event);
        dest.writeString(this.url);
    }

    protected TBTrackingPixel(Parcel in) {
        this.event = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Creator<TBTrackingPixel> CREATOR = new Creator<TBTrackingPixel>() {
        @Override
        public TBTrackingPixel createFromParcel(Parcel source) {
            return new TBTrackingPixel(source);
        }

        @Override
        public TBTrackingPixel[] newArray(int size) {
            return new TBTrackingPixel[size];
        }
    };
}
