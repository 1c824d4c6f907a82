/*
 * Keeps the SDK's state as key-value pairs in one private preferences file, through static helpers
 * that share a single SharedPreferences handle. setSharedPreferences must run before any other
 * method, because until then the handle is null and every read or write would fail. Writes go
 * through apply(), so memory is updated at once and the disk later. Values that belong together,
 * such as the custom notification title and body, are written in one edit.
 */
package com.beltara.hoood;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * The SDK's stored state, in the app's SharedPreferences file "beltara_hoood". Strings read as ""
 * when nothing is stored, apart from the customer user id, which reads as null.
 */
public class BeltaraPrefManager {
    private static final String PREFS = "beltara_hoood";
    /** How long a fetched remote config is used before it is asked for again. */
    private static final long REMOTE_CONFIG_MAX_AGE_MS = 60 * 60 * 1000L;
    /**
     * Null until setSharedPreferences is called; every other method reads and writes through it.
     */
    private static SharedPreferences sPrefs;

    public static void setSharedPreferences(Context context) {
        // Only the application context is used, so the static field holds no activity.
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        return sPrefs.getString(key, "");
    }

    private static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static void setCustomNotificationTexts(String title, String body) {
        // Both texts go into one edit, so they are applied together.
        sPrefs.edit().putString("custom_notification_title", title).putString("custom_notification_body", body).apply();
    }

    public static String getCustomNotificationTitle() {
        return getString("custom_notification_title");
    }

    public static String getCustomNotificationBody() {
        return getString("custom_notification_body");
    }

    public static boolean isPushInitialized() {
        return sPrefs.getBoolean("push_initialized", false);
    }

    public static void setPushInitialized(boolean initialized) {
        sPrefs.edit().putBoolean("push_initialized", initialized).apply();
    }

    public static String getToken() {
        return getString("token");
    }

    public static void setToken(String token) {
        putString("token", token);
    }

    /** True when no remote config was fetched yet, or the last fetch is older than its max age. */
    public static boolean shouldFetchNewData() {
        long fetchTime = getRemoteConfigFetchTime();
        // A fetch time of 0 means none was stored. Example: fetched at 1,000 ms and now 3,601,001
        // ms gives a gap of 3,600,001, which is over the max age, so the answer is true. A clock
        // set back gives a negative gap and the answer false.
        return fetchTime == 0 || System.currentTimeMillis() - fetchTime > REMOTE_CONFIG_MAX_AGE_MS;
    }

    public static void setRemoteConfigFetchTime() {
        sPrefs.edit().putLong("remote_config_fetch_time", System.currentTimeMillis()).apply();
    }

    public static long getRemoteConfigFetchTime() {
        return sPrefs.getLong("remote_config_fetch_time", 0);
    }

    public static String getRemoteConfig() {
        return getString("remote_config");
    }

    public static void setRemoteConfig(String config) {
        putString("remote_config", config);
    }

    public static void setSessionCounter(int counter) {
        sPrefs.edit().putInt("session_counter", counter).apply();
    }

    public static int getSessionCounter() {
        // 0 when nothing is stored, which is also the value resetSessionCounter writes.
        return sPrefs.getInt("session_counter", 0);
    }

    public static void resetSessionCounter() {
        setSessionCounter(0);
    }

    /** The client id, "random.first-use-seconds", made on first use and kept. */
    public static synchronized String getSessionClientId() {
        // The method is synchronized, so two threads calling at once can't both find no id and
        // store different ones.
        String clientId = getString("session_client_id");
        if (clientId.isEmpty()) {
            // nextInt(Integer.MAX_VALUE) gives 0 to 2,147,483,646. For example, 42 drawn at
            // 1,700,500 ms gives "42.1700".
            clientId = (new Random().nextInt(Integer.MAX_VALUE)) + "." + System.currentTimeMillis() / 1000L;
            putString("session_client_id", clientId);
        }
        return clientId;
    }

    public static void setZoneTrackId(String zoneTrackId) {
        putString("zone_track_id", zoneTrackId);
    }

    public static String getZoneTrackId() {
        return getString("zone_track_id");
    }

    public static boolean isAppFirstLaunch() {
        // Defaults to true, and this class only ever stores false here, so it reads true until
        // setAppFirstLaunch runs.
        return sPrefs.getBoolean("app_first_launch", true);
    }

    public static void setAppFirstLaunch() {
        sPrefs.edit().putBoolean("app_first_launch", false).apply();
    }

    public static void setUtmObject(String utmJson) {
        putString("utm_object", utmJson);
    }

    public static String getUtmObject() {
        return getString("utm_object");
    }

    public static void setUtm(String apiKey) {
        putString("utm", apiKey);
    }

    public static String getUtm() {
        return getString("utm");
    }

    public static void setPartnerKeyId(String partnerKeyId) {
        putString("partner_key_id", partnerKeyId);
    }

    public static String getPartnerKeyId() {
        return getString("partner_key_id");
    }

    public static void setCustomerUserId(String customerUserId) {
        putString("customer_user_id", customerUserId);
    }

    public static String getCustomerUserId() {
        // Unlike getString, a missing id reads as null, so callers must check for null and not for
        // "".
        return sPrefs.getString("customer_user_id", null);
    }

    public static String getTrackerMap() {
        return getString("tracker_map");
    }

    public static void setTrackerMap(String trackerMap) {
        putString("tracker_map", trackerMap);
    }

    public static boolean getTrackerSuccess() {
        return sPrefs.getBoolean("tracker_success", false);
    }

    public static void setTrackerSuccess(boolean success) {
        sPrefs.edit().putBoolean("tracker_success", success).apply();
    }

    public static int getDayOfYear() {
        // 0 when nothing is stored.
        return sPrefs.getInt("day_of_year", 0);
    }

    public static void setDayOfYear(int dayOfYear) {
        sPrefs.edit().putInt("day_of_year", dayOfYear).apply();
    }
}
