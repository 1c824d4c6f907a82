/*
 * Holds the languages part of the remote configuration, which Gson fills from the JSON keys named
 * in @SerializedName, and passes it between Android components as a Parcelable. The outer object
 * carries a cache lifetime and a nested Languages object. Languages wraps a string-to-string map
 * of localized publisher names under the "publisher" key. Each class reads its Parcel fields in
 * the same order writeToParcel writes them, and the outer parcel embeds the inner one.
 */
package com.cyratra.android.plus.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LanguagesConfig implements Parcelable {

    public static final String DEFAULT_NAME = "default";

    private static final String CONFIG_CACHE_EXPIRATION_TIME_MS = "configCacheExpirationTimeMs";
    private static final String LANGUAGES = "languages";
    private static final String PUBLISHER = "publisher";

    @SerializedName(CONFIG_CACHE_EXPIRATION_TIME_MS)
    private long configCacheExpirationTimeMs = 86400000L; // 1 day in ms
    @SerializedName(LANGUAGES)
    private Languages languages;

    @Override
    public String toString() {
        return "LanguagesConfig{" +
                "configCacheExpirationTimeMs=" + configCacheExpirationTimeMs +
                ", languages=" + languages +
                '}';
    }

    public LanguagesConfig() {
    }


    public static final Creator<LanguagesConfig> CREATOR = new Creator<LanguagesConfig>() {
        @Override
        public LanguagesConfig createFromParcel(Parcel source) {
            return new LanguagesConfig(source);
        }

        @Override
        public LanguagesConfig[] newArray(int size) {
            return new LanguagesConfig[size];
        }
    };

    /**
     * Reads must match the write order in writeToParcel: the long first, then the nested
     * parcelable. Swapping either side would shift the bytes and corrupt both fields.
     */
    protected LanguagesConfig(Parcel in) {
        this.configCacheExpirationTimeMs = in.readLong();
        // The Languages class loader lets the Parcel find the nested CREATOR when it rebuilds the
        // object.
        this.languages = in.readParcelable(Languages.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.configCacheExpirationTimeMs);
        dest.writeParcelable(this.languages, flags);
    }

    public long getConfigCacheExpirationTimeMs() {
        return configCacheExpirationTimeMs;
    }

    public Languages getLanguages() {
        return languages;
    }

    public static class Languages implements Parcelable {

        @SerializedName(PUBLISHER)
        private Map<String, String> localizedPublisherMap = new HashMap<>();

        public Languages() {
        }


        public static final Creator<Languages> CREATOR = new Creator<Languages>() {
            @Override
            public Languages createFromParcel(Parcel source) {
                return new Languages(source);
            }

            @Override
            public Languages[] newArray(int size) {
                return new Languages[size];
            }
        };

        Languages(Parcel in) {
            // readMap adds entries into the existing map. This works because Java runs the field
            // initializer before the constructor body.
            in.readMap(this.localizedPublisherMap, String.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeMap(this.localizedPublisherMap);
        }

        public Map<String, String> getLocalizedPublisherMap() {
            // Returns the live map, so changes made by a caller show up in this config.
            return localizedPublisherMap;
        }
    }
}
