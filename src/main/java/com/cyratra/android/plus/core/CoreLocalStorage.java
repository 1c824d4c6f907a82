/*
 * Persists the core module's config state in the core_local_storage store: the current config as
 * Gson JSON, the previous config as a raw string, a config ID and the last config-refresh
 * scheduling interval. Each config can be read as its stored string, which CoreAnalyticsManager
 * compares to detect a refresh, or parsed back into SdkPlusConfig. The parsed read yields null
 * when the value is empty or not valid JSON. All reads and writes go through the inherited string
 * and long accessors.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cyratra.android.plus.common.AbstractLocalStorage;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.androidinternal.utils.Logger;

public class CoreLocalStorage extends AbstractLocalStorage {
    private static final String TAG = CoreLocalStorage.class.getSimpleName();

    public static final String CORE_SHARED_PREFS_FILE_NAME = "core_local_storage";

    public static final String SHARED_PREFS_KEY_PREVIOUS_CONFIG = "tb_previous_config";

    public static final String SHARED_PREFS_KEY_CURRENT_CONFIG = "tb_current_config";

    private static final String SHARED_PREFS_KEY_CONFIG_REFRESH_WORK_SCHEDULED_INTERVAL_MS = "config_refresh_work_scheduled_interval_ms";

    public static final String SHARED_PREFS_KEY_CONFIG_ID = "tb_config_id";

    public static final String CORE_LOCAL_STORAGE_SCHEMA_VERSION = "core_storage_schema_version";

    /**
     * Gson with the LocalizationStrings adapter, used both to write and to read SdkPlusConfig so
     * the two directions match.
     */
    private final Gson gsonWithAdapter;

    CoreLocalStorage(Context context) {
        super(context, CORE_SHARED_PREFS_FILE_NAME);
        gsonWithAdapter = new GsonBuilder()
                .registerTypeAdapter(LocalizationStrings.class, new LocalizationStrings.LocalizationStringsJsonAdapter())
                .create();
    }

    public void setConfigId(String configId) {
        putString(SHARED_PREFS_KEY_CONFIG_ID, configId);
    }

    public String getConfigId() {
        return getString(SHARED_PREFS_KEY_CONFIG_ID);
    }

    public void setCurrentConfig(SdkPlusConfig sdkPlusConfig) {
        // A null config is stored as null instead of being serialized.
        if (sdkPlusConfig == null) {
            putString(SHARED_PREFS_KEY_CURRENT_CONFIG, null);
        } else {
            try {
                String configJson = gsonWithAdapter.toJson(sdkPlusConfig);
                putString(SHARED_PREFS_KEY_CURRENT_CONFIG, configJson);
            } catch (Throwable e) {
                Logger.e(TAG, "setCurrentConfig: error " + e, e);
            }
        }
    }

    public String getCurrentConfig() {
        return getString(SHARED_PREFS_KEY_CURRENT_CONFIG);
    }

    public SdkPlusConfig getCurrentConfigObj() {
        String currentConfigString = getString(SHARED_PREFS_KEY_CURRENT_CONFIG);
        if (TextUtils.isEmpty(currentConfigString)) {
            return null;
        }
        try {
            // Bad JSON yields null, just as a missing value does, so callers cannot tell the two
            // apart.
            return gsonWithAdapter.fromJson(currentConfigString, SdkPlusConfig.class);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "getCurrentConfigObj fail [" + e.getMessage() + "]", e);
            return null;
        }
    }

    /**
     * Stores the string as given, unlike setCurrentConfig. It must be in the same JSON form as the
     * current config for the text comparison in CoreAnalyticsManager to find no change.
     */
    public void setPreviousConfig(String previousConfig) {
        putString(SHARED_PREFS_KEY_PREVIOUS_CONFIG, previousConfig);
    }

    public String getPreviousConfig() {
        return getString(SHARED_PREFS_KEY_PREVIOUS_CONFIG);
    }

    public SdkPlusConfig getPreviousConfigObj() {
        String previousConfigString = getString(SHARED_PREFS_KEY_PREVIOUS_CONFIG);
        // Same null-or-empty check that getCurrentConfigObj makes with TextUtils.isEmpty.
        if(previousConfigString == null || previousConfigString.isEmpty()){
            return null;
        }
        try {
            return gsonWithAdapter.fromJson(previousConfigString, SdkPlusConfig.class);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "getPreviousConfigObj fail [" + e.getMessage() + "]", e);
            return null;
        }
    }

    /**
     * Records the interval that the config refresh work was last scheduled with.
     */
    public void setLastConfigRefreshWorkScheduleIntervalMs(long lastConfigRefreshWorkScheduleIntervalMs) {
        putLong(SHARED_PREFS_KEY_CONFIG_REFRESH_WORK_SCHEDULED_INTERVAL_MS, lastConfigRefreshWorkScheduleIntervalMs);
    }

    public long getLastConfigRefreshWorkScheduleIntervalMs() {
        return getLong(SHARED_PREFS_KEY_CONFIG_REFRESH_WORK_SCHEDULED_INTERVAL_MS);
    }
}
