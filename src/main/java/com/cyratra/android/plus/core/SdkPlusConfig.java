/*
 * Models the top-level SDK+ configuration that Gson parses. It has a "core" object, a free-form
 * push notifications JSON subtree kept unparsed, and a list of localization strings decoded by a
 * custom adapter. getRequiredFields supplies the key list that SdkPlusConfigValidator checks
 * before parsing. For a Parcel, the push subtree travels as its JSON text and is parsed back on
 * read, with an empty string standing for absent.
 */
package com.cyratra.android.plus.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.LocalizationStrings;

import java.util.ArrayList;
import java.util.Collections;

public class SdkPlusConfig extends BaseConfig implements Parcelable {

    private static final String PUSH_NOTIFICATIONS_CONFIG = "pushNotifications";
    private static final String LOCALIZATION_STRINGS = "localizationStrings";
    @SerializedName("core")
    private CoreConfig coreConfig;
    @SerializedName(PUSH_NOTIFICATIONS_CONFIG)
    private JsonElement pushNotificationsConfig;

    @JsonAdapter(LocalizationStrings.LocalizationStringsJsonAdapter.class)
    @SerializedName(LOCALIZATION_STRINGS)
    private ArrayList<LocalizationStrings> localizationStrings = new ArrayList<>();

    public SdkPlusConfig() {
    }

    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Collections.singletonList("core"));
    }

    /**
     * Parcelable code
     */

    public static final Creator<SdkPlusConfig> CREATOR = new Creator<SdkPlusConfig>() {
        @Override
        public SdkPlusConfig createFromParcel(Parcel source) {
            return new SdkPlusConfig(source);
        }

        @Override
        public SdkPlusConfig[] newArray(int size) {
            return new SdkPlusConfig[size];
        }
    };

    protected SdkPlusConfig(Parcel in) {
        JsonParser jsonParser = new JsonParser();
        this.coreConfig = in.readParcelable(CoreConfig.class.getClassLoader());
        String pushConfigJson = in.readString();
        // writeToParcel writes "" when the subtree was null, so the field stays null here. A
        // non-null JsonElement never serializes to empty text; JsonNull becomes "null".
        if (!TextUtils.isEmpty(pushConfigJson)) {
            this.pushNotificationsConfig = jsonParser.parse(pushConfigJson);
        }
        // readList appends into the given list, so it starts from a fresh empty list.
        localizationStrings = new ArrayList<>();
        in.readList(localizationStrings, LocalizationStrings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.coreConfig, flags);
        // Parcel has no slot for a JsonElement, so it is written as JSON text with "" as the null
        // marker.
        if (pushNotificationsConfig != null) {
            dest.writeString(pushNotificationsConfig.toString());
        } else {
            dest.writeString("");
        }
        dest.writeList(localizationStrings);
    }

    /**
     * Parcelable code end
     */

    public CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public ArrayList<LocalizationStrings> getLocalizationStrings() {
        return localizationStrings;
    }

    public JsonElement getPushNotificationsConfig() {
        return pushNotificationsConfig;
    }
}
