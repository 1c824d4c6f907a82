/*
 * Keeps one JSON config in memory, loaded from preferences by loadConfig or replaced when a
 * publisher's config is fetched. A fetched config is saved twice, as the last config and under the
 * publisher's id, then applied to the crash handler and the events manager. getConfigValue with a
 * site id reads the saved copy for that id, not the one in memory. The application context must be
 * set in TaboolaContextManager before any preference is read or written.
 */
package com.cyratra.androidinternal.global_components.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyratra.androidinternal.api.HttpError;
import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.HttpResponse;
import com.cyratra.androidinternal.global_components.TaboolaContextManager;
import com.cyratra.androidinternal.global_components.eventsmanager.EventsManager;
import com.cyratra.androidinternal.global_components.gueh.GlobalUncaughtExceptionHandler;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's remote configuration of a publisher, from the setting "cyratra.config_url" plus
 * "/PUBLISHER.json", kept in the app's preferences: values that override what the app set (the
 * crash handler "setGUEH", "eventsManagerEnable", "eventsManagerMaxQueue"), applied as it arrives,
 * and per site (the publisher's id) its "killSwitch".
 */
public class ConfigManager {
    private static final String TAG = ConfigManager.class.getSimpleName();
    /**
     * Read once when the class loads.
     */
    private static final String CONFIG_URL = System.getProperty("cyratra.config_url", "https://config.example/sdk");
    private static final String PREFS = "taboola_config";
    /**
     * Beside this key, each publisher id is its own key in the same preferences, holding that
     * publisher's fetched config.
     */
    private static final String KEY_LAST = "last_config";
    private final NetworkManager mNetworkManager;
    private final GlobalUncaughtExceptionHandler mGlobalExceptionHandler;
    private final EventsManager mEventsManager;
    /**
     * Empty until a config is loaded or fetched, so until then every getter returns its default.
     */
    private JSONObject mConfig = new JSONObject();

    public ConfigManager(NetworkManager networkManager, GlobalUncaughtExceptionHandler globalExceptionHandler, EventsManager eventsManager) {
        mNetworkManager = networkManager;
        mGlobalExceptionHandler = globalExceptionHandler;
        mEventsManager = eventsManager;
    }

    private SharedPreferences prefs() {
        // Must only run once TaboolaContextManager holds the application context.
        Context context = TaboolaContextManager.getInstance().getApplicationContext();
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Takes the last config that was fetched. */
    public synchronized void loadConfig() {
        try {
            // A missing entry gives an empty config; an unreadable one is logged and the current
            // config stays.
            mConfig = new JSONObject(prefs().getString(KEY_LAST, "{}"));
        } catch (JSONException e) {
            Logger.e(TAG, "loadConfig | " + e.getMessage());
        }
    }

    /** Fetches the publisher's config, then keeps and applies it. */
    public void setConfigDataFromRemoteWithPublisher(final String publisherId) {
        mNetworkManager.getHttpManager().get(CONFIG_URL + "/" + publisherId + ".json", new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    JSONObject config = new JSONObject(response.getBody());
                    // The swap and the save share the lock with the getters, so a reader sees
                    // either the whole old config or the whole new one.
                    synchronized (ConfigManager.this) {
                        mConfig = config;
                        prefs().edit().putString(KEY_LAST, config.toString())
                                .putString(publisherId, config.toString()).apply();
                    }
                    // Applied outside the lock; applyConfig reads through the synchronized
                    // getters.
                    applyConfig();
                } catch (JSONException e) {
                    // A body that is not a JSON object is logged and changes nothing, neither
                    // memory nor preferences.
                    Logger.e(TAG, "setConfigDataFromRemoteWithPublisher | not a config: " + e.getMessage());
                }
            }

            @Override
            public void onError(HttpError error) {
                Logger.e(TAG, "setConfigDataFromRemoteWithPublisher | " + error);
            }
        });
    }

    private void applyConfig() {
        // Each setting is applied only when its key is present, so missing keys leave the
        // components as they are; the defaults matter only for values of the wrong type, for
        // example a non-number eventsManagerMaxQueue gives 0.
        if (mConfig.has("setGUEH")) {
            mGlobalExceptionHandler.toggle(getConfigValue("setGUEH", true));
        }
        if (mConfig.has("eventsManagerEnable")) {
            mEventsManager.toggleEventsManager(getConfigValue("eventsManagerEnable", true));
        }
        if (mConfig.has("eventsManagerMaxQueue")) {
            mEventsManager.setQueueMaxSize(getConfigValue("eventsManagerMaxQueue", 0));
        }
    }

    public synchronized String getConfigurationAsJsonString() {
        return mConfig.toString();
    }

    public synchronized boolean getConfigValue(String key, boolean defaultValue) {
        return mConfig.optBoolean(key, defaultValue);
    }

    public synchronized int getConfigValue(String key, int defaultValue) {
        return mConfig.optInt(key, defaultValue);
    }

    /** The value in the site's own config (the config fetched for it). */
    public boolean getConfigValue(String siteId, String key, boolean defaultValue) {
        try {
            // Reads preferences on every call, without the lock; a missing or unreadable entry
            // gives the default.
            return new JSONObject(prefs().getString(siteId, "{}")).optBoolean(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
