/*
 * Reads and writes values that several SDK parts share, all in one SharedPreferences file named by
 * SHARED_STORAGE_PREFS_FILE_NAME. Most accessors pass a key constant to the put/get helpers of
 * AbstractLocalStorage. The crash event set uses sharedPreferences directly, and the widget state
 * goes through gson as a JSON string so it can hold true, false or null. Each key string is what
 * sits on disk, so changing one makes previously saved values unreachable under the new key.
 */
package com.cyratra.android.plus.common;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Shared preferences storage for data used by several SDK components.
 */
public class SharedLocalStorage extends AbstractLocalStorage {
    /**
     * Changing this name points the storage at a different file, leaving earlier values behind.
     */
    public static final String SHARED_STORAGE_PREFS_FILE_NAME = "shared_local_storage";

    /***********************************************************************************************
     * All Data Keys
     *********************************************************************************************/
    public static final String SHARED_PREFS_KEY_LAST_EVENT_TIME = "tb_last_event_time";
    public static final String SHARED_PREFS_KEY_CONFIG_VARIANT = "tb_config_variant";
    public static final String SHARED_PREFS_KEY_USER_UNIFIED_ID = "tb_user_unified_id";
    public static final String SHARED_PREFS_KEY_PUBLISHER = "tb_publisher";
    /**
     * The stored key string differs from the constant's name; only the string matters on disk.
     */
    public static final String SHARED_PREFS_KEY_IS_KUSTO_ENABLED = "is_kibana_analytics_enabled";
    public static final String SHARED_PREFS_KEY_SIM_COUNTRY = "sim_country";
    private static final String FIRST_APP_START_TIME = "first_app_start_time";
    public static final String SHARED_PREFS_KEY_IS_NOTIFICATION_BLOCK_BY_SYSTEM = "is_notification_block_by_system";
    private static final String LAST_WIDGET_FEATURE_STATE_FROM_REMOTE = "last_home_screen_widget_state_from_remote";
    public static final String CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO = "crashes_events_need_to_send_to_kusto";
    public static final String SHARED_PREFS_KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME = "last_check_notification_disabled_status_event_time";
    public static final String SHARED_LOCAL_STORAGE_SCHEMA_VERSION = "local_storage_schema_version";

    private static final String TAG = SharedLocalStorage.class.getSimpleName();

    public SharedLocalStorage(Context context) {
        super(context, SHARED_STORAGE_PREFS_FILE_NAME);
    }

    public void setLastEventTime(long eventTime) {
        putLong(SHARED_PREFS_KEY_LAST_EVENT_TIME, eventTime);
    }

    public long getLastEventTime() {
        return getLong(SHARED_PREFS_KEY_LAST_EVENT_TIME);
    }

    /**
     * Example: calls with 1000 and then 2000 leave 1000 saved; a value is written only while the
     * stored time reads as -1.
     */
    public void setFirstAppStartTime(long startTime) {
        // only stored once, while no start time is saved yet
        if (-1L == getFirstAppStartTime()) {
            putLong(FIRST_APP_START_TIME, startTime);
        }
    }

    public long getFirstAppStartTime() {
        return getLong(FIRST_APP_START_TIME);
    }

    public void setConfigVariant(String configVariant) {
        putString(SHARED_PREFS_KEY_CONFIG_VARIANT, configVariant);
    }

    public String getConfigVariant() {
        // A missing value becomes an empty string, so callers never get null here, unlike
        // getPublisher, getUserUnifiedId and getSimCountry, which pass getString's result on
        // unchanged.
        String configVariant = getString(SHARED_PREFS_KEY_CONFIG_VARIANT);
        return configVariant == null ? "" : configVariant;
    }

    public void setIsNotificationBlockBySystem(boolean isNotificationBlock) {
        putBoolean(SHARED_PREFS_KEY_IS_NOTIFICATION_BLOCK_BY_SYSTEM, isNotificationBlock);
    }

    public boolean isNotificationBlockBySystem() {
        return getBoolean(SHARED_PREFS_KEY_IS_NOTIFICATION_BLOCK_BY_SYSTEM);
    }

    public void setPublisher(String publisher) {
        putString(SHARED_PREFS_KEY_PUBLISHER, publisher);
    }

    public String getPublisher() {
        return getString(SHARED_PREFS_KEY_PUBLISHER);
    }

    public void setUserUnifiedId(String unifiedId) {
        putString(SHARED_PREFS_KEY_USER_UNIFIED_ID, unifiedId);
    }

    public String getUserUnifiedId() {
        return getString(SHARED_PREFS_KEY_USER_UNIFIED_ID);
    }

    public void setKustoAnalyticsEnabled(boolean isKustoEnabled) {
        putBoolean(SHARED_PREFS_KEY_IS_KUSTO_ENABLED, isKustoEnabled);
    }

    public boolean isKustoEnabled() {
        return getBoolean(SHARED_PREFS_KEY_IS_KUSTO_ENABLED);
    }

    /**
     * Overload for when the key may never have been written and the caller needs its own fallback
     * value.
     */
    public boolean isKustoEnabled(boolean defaultValue) {
        return getBoolean(SHARED_PREFS_KEY_IS_KUSTO_ENABLED, defaultValue);
    }

    public void setSimCountry(String simCountry) {
        putString(SHARED_PREFS_KEY_SIM_COUNTRY, simCountry);
    }

    public String getSimCountry() {
        return getString(SHARED_PREFS_KEY_SIM_COUNTRY);
    }

    public void addCrashEventThatNeedSendToKusto(String crashEventJson) {
        // The set is copied because Android forbids changing the instance getStringSet returns,
        // and writing back that same instance need not be saved. Being a set, adding a JSON string
        // that is already present changes nothing.
        Set<String> crashEvents = new HashSet<>(sharedPreferences.getStringSet(
                CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>()));
        crashEvents.add(crashEventJson);
        sharedPreferences.edit().putStringSet(CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, crashEvents)
                .apply();
    }

    public Set<String> getCrashEventsThatNeedSendToKusto() {
        // Returns the stored set instance or a new empty one; callers must not modify it.
        return sharedPreferences.getStringSet(
                CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>());
    }

    public void clearCrashEventsThatNeedSendToKusto() {
        // Writes an empty set instead of removing the key, so the getter returns an empty set in
        // both cases.
        sharedPreferences.edit().putStringSet(CRASHES_EVENTS_NEED_TO_SEND_TO_KUSTO, new HashSet<>()).apply();
    }

    public void setLastCheckNotificationDisabledStatusEventTime(long time) {
        putLong(SHARED_PREFS_KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME, time);
    }


    public void setLastWidgetFeatureStateFromRemote(Boolean isEnabled) {
        try {
            // gson.toJson turns null into the text null, so a null flag is stored as a value and
            // not dropped.
            String json = gson.toJson(isEnabled);
            putString(LAST_WIDGET_FEATURE_STATE_FROM_REMOTE, json);
        } catch (Exception e) {
            Log.e(TAG, "setLastWidgetFeatureStateFromRemote: " + e.getMessage());
        }
    }


    public Boolean getLastWidgetFeatureStateFromRemote() {
        Boolean lastRemoteFeatureStorageState = null;
        try {
            String json = sharedPreferences.getString(LAST_WIDGET_FEATURE_STATE_FROM_REMOTE, null);
            // With no stored value json is null and fromJson returns null; the stored text null
            // also reads back as null, so null means either unknown or never saved. Failures are
            // logged and likewise give null.
            lastRemoteFeatureStorageState = gson.fromJson(json, Boolean.class);
        } catch (Exception e) {
            Log.e(TAG, "getLastWidgetFeatureStateFromRemote: " + e.getMessage());
        }
        return lastRemoteFeatureStorageState;
    }

    public long getLastCheckNotificationDisabledStatusEventTime() {
        return getLong(SHARED_PREFS_KEY_LAST_CHECK_NOTIFICATION_DISABLED_STATUS_EVENT_TIME);
    }
}
