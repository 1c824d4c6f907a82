/*
 * Top-level kill-switch settings: a nested frequent-crash config and a list of blocked device
 * strings, filled by Gson and carried as a Parcelable. getRequiredFields names the JSON key a
 * validator must find.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KillSwitchConfig implements Parcelable {

    public static final Parcelable.Creator<KillSwitchConfig> CREATOR = new Parcelable.Creator<KillSwitchConfig>() {
        @Override
        public KillSwitchConfig createFromParcel(Parcel source) {
            return new KillSwitchConfig(source);
        }

        @Override
        public KillSwitchConfig[] newArray(int size) {
            return new KillSwitchConfig[size];
        }
    };

    private static final String FREQUENT_CRASH_BLOCK = "frequentCrashBlock";
    @SerializedName(FREQUENT_CRASH_BLOCK)
    private FrequentCrashBlockConfig frequentCrashBlockConfig;

    private static final String BLOCKED_DEVICES = "blockedDevices";
    @SerializedName(BLOCKED_DEVICES)
    private List<String> blockedDevices;

    public KillSwitchConfig() {
        // Non-null defaults, so objects built through this constructor need no null checks on
        // either getter.
        this.frequentCrashBlockConfig = new FrequentCrashBlockConfig();
        this.blockedDevices = new ArrayList<>();
    }

    protected KillSwitchConfig(Parcel in) {
        // Reads the nested config first, then the list, matching writeToParcel; the nested class's
        // loader is needed to find its CREATOR.
        this.frequentCrashBlockConfig = in.readParcelable(FrequentCrashBlockConfig.class.getClassLoader());
        this.blockedDevices = in.createStringArrayList();
    }

    /**
     * Only frequentCrashBlock is required, so blockedDevices may be absent; a fresh mutable list
     * is returned on each call, so callers may change it freely.
     */
    public static ArrayList<String> getRequiredFields() {
        return new ArrayList<>(Collections.singletonList(FREQUENT_CRASH_BLOCK));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.frequentCrashBlockConfig, flags);
        dest.writeStringList(this.blockedDevices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<String> getBlockedDevices() {
        return blockedDevices;
    }

    public FrequentCrashBlockConfig getFrequentCrashBlockConfig() {
        return frequentCrashBlockConfig;
    }
}
