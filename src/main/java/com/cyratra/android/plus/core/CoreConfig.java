/*
 * Holds the core module's remote settings, which Gson maps from JSON through the @SerializedName
 * keys, and carries them across Parcels. Keys missing from the JSON leave the initial values, such
 * as the 24-hour cache expiration and the 0.1 Kusto report frequency, because Gson builds the
 * object with the no-argument constructor. writeToParcel and the Parcel constructor must move the
 * seven fields in the same order. getRequiredFields names the root keys that CoreConfigValidator
 * checks.
 */
package com.cyratra.android.plus.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.core.kill_switch.KillSwitchConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class CoreConfig extends BaseConfig implements Parcelable {
    public static final String CORE_CONFIG = "core";

    /**
     * JSON keys.
     */
    static final String KILL_SWITCH = "killSwitch";

    private static final String TABOOLA_API_KEY = "taboolaApiKey";
    private static final String CONFIG_VERSION = "_configVersion";
    private static final String CONFIG_VARIANT = "configVariant";
    private static final String CONFIG_CACHE_EXPIRATION_TIME_MS = "configCacheExpirationTimeMs";
    private static final String CONFIG_REFRESH_JOB_TRIGGER_INTERVAL_MS = "configRefreshJobTriggerIntervalMs";
    private static final String KUSTO_REPORT_FREQUENCY = "kustoReportFrequency";

    /**
     * 24 hours by default.
     */
    @SerializedName(CONFIG_CACHE_EXPIRATION_TIME_MS)
    private long configCacheExpirationTimeMs = 24 * 3600 * 1000; // default 24 hours

    /**
     * Stays 0.1 when the JSON has no value for this key.
     */
    @SerializedName(KUSTO_REPORT_FREQUENCY)
    private float kustoReportFrequency = 0.1f;

    @SerializedName(CONFIG_VERSION)
    private String configVersion;

    @SerializedName(CONFIG_VARIANT)
    private String configVariant;

    /**
     * Has no initializer, so it is 0 when absent; its key is one of the required fields.
     */
    @SerializedName(CONFIG_REFRESH_JOB_TRIGGER_INTERVAL_MS)
    private long configRefreshJobTriggerIntervalMs;

    /**
     * Nested config, written to the Parcel as a Parcelable and validated on its own against
     * KillSwitchConfig's required fields.
     */
    @SerializedName(KILL_SWITCH)
    private KillSwitchConfig killSwitch;

    @SerializedName(TABOOLA_API_KEY)
    private String taboolaApiKey;

    /**
     * The write order must match the read order in CoreConfig(Parcel); any change has to be made
     * in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(configVersion);
        dest.writeLong(configCacheExpirationTimeMs);
        dest.writeFloat(kustoReportFrequency);
        dest.writeString(configVariant);
        dest.writeString(taboolaApiKey);
        dest.writeParcelable(killSwitch, flags);
        dest.writeLong(configRefreshJobTriggerIntervalMs);
    }

    /**
     * A method that could be used for validation, basic fields only, or any other basic field we want.
     *
     * @return the required fields of the object
     */
    public static ArrayList<String> getRequiredFields() {
        // Returns a new ArrayList on each call, so a caller may change it without affecting other
        // callers. The taboolaApiKey, cache expiration and report frequency keys are not in the
        // list.
        return new ArrayList<>(Arrays.asList(
                CONFIG_VERSION,
                CONFIG_REFRESH_JOB_TRIGGER_INTERVAL_MS,
                CONFIG_VARIANT,
                KILL_SWITCH));
    }

    /**
     * Creator necessary for Parcels.
     */
    public static final Parcelable.Creator<CoreConfig> CREATOR = new Parcelable.Creator<CoreConfig>() {
        @Override
        public CoreConfig createFromParcel(Parcel in) {
            return new CoreConfig(in);
        }

        @Override
        public CoreConfig[] newArray(int size) {
            return new CoreConfig[size];
        }
    };

    public CoreConfig() {
    }

    /**
     * Constructor used in Parcels.
     */
    CoreConfig(Parcel in) {
        this.configVersion = in.readString();
        this.configCacheExpirationTimeMs = in.readLong();
        this.kustoReportFrequency = in.readFloat();
        this.configVariant = in.readString();
        this.taboolaApiKey = in.readString();
        // The KillSwitchConfig class loader lets the Parcel find the nested type when it reads it
        // back.
        this.killSwitch = in.readParcelable(KillSwitchConfig.class.getClassLoader());
        this.configRefreshJobTriggerIntervalMs = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public long getConfigCacheExpirationTimeMs() {
        return configCacheExpirationTimeMs;
    }

    public long getConfigRefreshJobTriggerIntervalMs() {
        return configRefreshJobTriggerIntervalMs;
    }

    public String getConfigVariant() {
        return configVariant;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public KillSwitchConfig getKillSwitch() {
        return killSwitch;
    }

    public float getKustoReportFrequency() {
        return kustoReportFrequency;
    }

    public String getTaboolaApiKey() {
        return taboolaApiKey;
    }
}
