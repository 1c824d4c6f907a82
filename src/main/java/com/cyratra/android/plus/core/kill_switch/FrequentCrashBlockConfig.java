/*
 * Holds the settings for blocking after frequent crashes, filled from JSON by Gson through the
 * serialized key names and passed between components as a Parcelable. The defaults are enabled, a
 * threshold of 5, a one-day counting period and a three-day block duration, and the class has no
 * setters.
 */
package com.cyratra.android.plus.core.kill_switch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class FrequentCrashBlockConfig implements Parcelable {

    public static final Parcelable.Creator<FrequentCrashBlockConfig> CREATOR = new Parcelable.Creator<FrequentCrashBlockConfig>() {
        @Override
        public FrequentCrashBlockConfig createFromParcel(Parcel source) {
            return new FrequentCrashBlockConfig(source);
        }

        @Override
        public FrequentCrashBlockConfig[] newArray(int size) {
            return new FrequentCrashBlockConfig[size];
        }
    };

    private static final String IS_FREQUENT_CRASH_BLOCK_ENABLED = "isFrequentCrashBlockEnabled";
    @SerializedName(IS_FREQUENT_CRASH_BLOCK_ENABLED)
    private boolean isFrequentCrashBlockEnabled = true;

    private static final String EXCEPTION_COUNT_THRESHOLD = "exceptionCountThreshold";
    @SerializedName(EXCEPTION_COUNT_THRESHOLD)
    private long exceptionCountThreshold = 5;

    private static final String EXCEPTION_COUNT_PERIOD_MS = "exceptionCountPeriodMs";
    @SerializedName(EXCEPTION_COUNT_PERIOD_MS)
    private long exceptionCountPeriodMs = TimeUnit.DAYS.toMillis(1);

    private static final String KILL_SWITCH_DURATION_MS = "killSwitchDurationMs";
    @SerializedName(KILL_SWITCH_DURATION_MS)
    private long killSwitchDurationMs = TimeUnit.DAYS.toMillis(3);

    public FrequentCrashBlockConfig() {
    }

    protected FrequentCrashBlockConfig(Parcel in) {
        // The read order must match writeToParcel exactly: flag byte, then threshold, period and
        // duration; reordering one side alone hands each long to the wrong field.
        this.isFrequentCrashBlockEnabled = in.readByte() != 0;
        this.exceptionCountThreshold = in.readLong();
        this.exceptionCountPeriodMs = in.readLong();
        this.killSwitchDurationMs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as one byte, 1 for true; the parcel constructor treats any
        // non-zero byte as true.
        dest.writeByte(isFrequentCrashBlockEnabled ? (byte) 1 : (byte) 0);
        dest.writeLong(this.exceptionCountThreshold);
        dest.writeLong(this.exceptionCountPeriodMs);
        dest.writeLong(this.killSwitchDurationMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isFrequentCrashBlockEnabled() {
        return isFrequentCrashBlockEnabled;
    }

    public long getExceptionCountPeriodMs() {
        return exceptionCountPeriodMs;
    }

    public long getExceptionCountThreshold() {
        return exceptionCountThreshold;
    }

    public long getKillSwitchDurationMs() {
        return killSwitchDurationMs;
    }
}
