/*
 * Downloads SDK+'s remote config and its localization config from the CDN in two chained requests,
 * validates the config, and stores both with their source and fetch time. Callers either read the
 * cache through getNewConfigFromCache, which can require freshness, or trigger a fetch.
 * getAllConfigsFromRemote relays the outcome to the main thread, while updateConfigs blocks a
 * background thread until the fetch ends or a minute passes. Each stored fetch moves the current
 * config to the previous slot and rerolls the Kusto sampling flag from the new config's report
 * frequency.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cyratra.android.plus.BuildConfig;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.androidinternal.api.HttpError;
import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.HttpResponse;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.utils.Logger;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * SDK+'s remote config: the publisher's config and its localization, from the config CDN (the
 * setting "cyratra.config_cdn_url", by default BuildConfig's), validated and kept with the time
 * they were fetched; the cache is fresh for the shorter of their two cache lifetimes. Each new
 * config also decides, by its Kusto report frequency, whether this device reports to Kusto.
 */
public class ConfigManager {
    private static final String TAG = ConfigManager.class.getSimpleName();
    /**
     * The system property is read once at class load, so it must be set before this class is first
     * used to point at another CDN.
     */
    private static final String CONFIG_BASE_URL = System.getProperty("cyratra.config_cdn_url", BuildConfig.CONFIG_BASE_URL);
    /**
     * The localization text, source and fetch time are written in one edit, so the freshness check
     * compares values that belong to the same fetch.
     */
    private static final String KEY_LANGUAGES_CONFIG = "tb_languages_config";
    private static final String KEY_CONFIGS_FETCH_TIME = "tb_configs_fetch_time";
    private static final String KEY_CONFIGS_SOURCE = "tb_configs_source";
    private final SharedLocalStorage sharedLocalStorage;
    private final SdkPlusNetworkManager sdkPlusNetworkManager;
    private final CoreLocalStorage coreLocalStorage;
    private final SharedPreferences configPrefs;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConfigManager(Context context, SharedLocalStorage sharedLocalStorage, SdkPlusNetworkManager sdkPlusNetworkManager,
                         AdvertisingIdInfo advertisingIdInfo, CoreLocalStorage coreLocalStorage) {
        this.sharedLocalStorage = sharedLocalStorage;
        this.sdkPlusNetworkManager = sdkPlusNetworkManager;
        this.coreLocalStorage = coreLocalStorage;
        // Opens the preference file named by CoreLocalStorage's constant, so these keys live in
        // that same file.
        configPrefs = context.getSharedPreferences(CoreLocalStorage.CORE_SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public interface OnGetAllConfigsCallback {
        void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig);

        void onConfigsFailed(Throwable throwable);
    }

    /**
     * The cached configs; with checkFreshness, null unless both are there, fresh, and fetched for
     * the publisher and config id now stored. Without it, whatever is cached (either half may be null).
     */
    public Pair<SdkPlusConfig, LanguagesConfig> getNewConfigFromCache(boolean checkFreshness) {
        SdkPlusConfig config = coreLocalStorage.getCurrentConfigObj();
        LanguagesConfig languages = gson.fromJson(configPrefs.getString(KEY_LANGUAGES_CONFIG, null), LanguagesConfig.class);
        if (checkFreshness) {
            // The source check drops the cache when the publisher or config id has changed since
            // the fetch, e.g. "news1/v1" stored while "news1/v2" is current.
            if (config == null || languages == null || !source(sharedLocalStorage.getPublisher(), coreLocalStorage.getConfigId())
                    .equals(configPrefs.getString(KEY_CONFIGS_SOURCE, null))) {
                return null;
            }
            // The shorter lifetime wins: with 3600000 ms for the config and 600000 ms for
            // localization, a cache fetched 700000 ms ago is stale.
            long maxAge = Math.min(config.getCoreConfig().getConfigCacheExpirationTimeMs(), languages.getConfigCacheExpirationTimeMs());
            // A missing fetch time reads as 0, so the age is the whole epoch time and the cache
            // counts as stale.
            if (System.currentTimeMillis() - configPrefs.getLong(KEY_CONFIGS_FETCH_TIME, 0) > maxAge) {
                return null;
            }
        }
        return new Pair<>(config, languages);
    }

    private static String source(String publisherName, String configId) {
        return publisherName + "/" + configId;
    }

    /** Fetches the configs again in the background and keeps them. */
    public void triggerAsyncConfigsUpdate() {
        // Each call starts a new thread, and updateConfigs blocks that thread rather than the
        // caller.
        new Thread(this::updateConfigs, "SdkPlusConfigUpdate").start();
    }

    /** Fetches and keeps the configs of the stored publisher and config id; true when it could. */
    boolean updateConfigs() {
        // A one-element array lets the callback, which can only capture effectively final locals,
        // report success back to this method.
        final boolean[] updated = {false};
        final CountDownLatch done = new CountDownLatch(1);
        fetch(sharedLocalStorage.getPublisher(), coreLocalStorage.getConfigId(), new OnGetAllConfigsCallback() {
            @Override
            public void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig) {
                updated[0] = true;
                done.countDown();
            }

            @Override
            public void onConfigsFailed(Throwable throwable) {
                Logger.e(TAG, "updateConfigs | " + throwable.getMessage());
                done.countDown();
            }
        });
        try {
            // Waits at most 60 s; on timeout the method returns false, although a fetch that
            // finishes later still stores its configs.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread's owner can still see it; the result is
            // then false unless the fetch had already succeeded.
            Thread.currentThread().interrupt();
        }
        return updated[0];
    }

    /** Fetches, validates and keeps the configs; the callback hears of it on the main thread. */
    public void getAllConfigsFromRemote(String publisherName, String configId, final OnGetAllConfigsCallback callback) {
        fetch(publisherName, configId, new OnGetAllConfigsCallback() {
            @Override
            public void onConfigsFetched(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig) {
                // Posting to the main looper delivers both outcomes on the UI thread, whatever
                // thread the HTTP layer answered on.
                mainHandler.post(() -> callback.onConfigsFetched(sdkPlusConfig, languagesConfig));
            }

            @Override
            public void onConfigsFailed(Throwable throwable) {
                mainHandler.post(() -> callback.onConfigsFailed(throwable));
            }
        });
    }

    private void fetch(final String publisherName, String configId, final OnGetAllConfigsCallback callback) {
        // The template's placeholders are filled in; for example, publisher "news1" and config id
        // "v2" replace {publisher-name} and {config-id}.
        String configUrl = CONFIG_BASE_URL + BuildConfig.MOBILE_CONFIG_URL.replace("{publisher-name}", publisherName)
                .replace("{config-id}", configId);
        sdkPlusNetworkManager.get(configUrl, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse configResponse) {
                String localizationUrl = CONFIG_BASE_URL + BuildConfig.LOCALIZATION_CONFIG_URL.replace("{publisher-name}", publisherName);
                // Localization is requested only after the config request succeeded, and its URL
                // uses the publisher alone.
                sdkPlusNetworkManager.get(localizationUrl, new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse localizationResponse) {
                        try {
                            keep(source(publisherName, configId), configResponse.getBody(), localizationResponse.getBody(), callback);
                        } catch (RuntimeException e) {
                            callback.onConfigsFailed(e);
                        }
                    }

                    @Override
                    public void onError(HttpError error) {
                        callback.onConfigsFailed(new Exception("localization: " + error));
                    }
                });
            }

            @Override
            public void onError(HttpError error) {
                callback.onConfigsFailed(new Exception("config: " + error));
            }
        });
    }

    private void keep(String source, String configJson, String localizationJson, OnGetAllConfigsCallback callback) {
        SdkPlusConfigValidator validator = new SdkPlusConfigValidator();
        JsonElement configElement = JsonParser.parseString(configJson);
        // Nothing is stored when validation fails, so the config cached earlier stays in place.
        if (!validator.isConfigValid(configElement)) {
            callback.onConfigsFailed(new IllegalStateException("SDK+ config is invalid"));
            return;
        }
        SdkPlusConfig config = validator.parseConfig(configElement, SdkPlusConfig.class);
        // The parsed core part is serialized back to text and checked again by its own validator
        // before anything is stored.
        if (!new CoreConfigValidator().isConfigValid(gson.toJson(config.getCoreConfig()))) {
            callback.onConfigsFailed(new IllegalStateException("SDK+ Core config is invalid"));
            return;
        }
        // The localization text is parsed without validation and is stored as the raw text
        // received.
        LanguagesConfig languages = gson.fromJson(localizationJson, LanguagesConfig.class);
        // This must run before setCurrentConfig; otherwise the previous slot would receive the new
        // config.
        coreLocalStorage.setPreviousConfig(coreLocalStorage.getCurrentConfig());
        coreLocalStorage.setCurrentConfig(config);
        configPrefs.edit().putString(KEY_LANGUAGES_CONFIG, localizationJson).putString(KEY_CONFIGS_SOURCE, source)
                .putLong(KEY_CONFIGS_FETCH_TIME, System.currentTimeMillis()).apply();
        // nextFloat lies in [0, 1), so a frequency of 0.25 enables Kusto on about a quarter of
        // fetches, 0 never does and 1 always does; each new config rerolls the flag.
        sharedLocalStorage.setKustoAnalyticsEnabled(new Random().nextFloat() < config.getCoreConfig().getKustoReportFrequency());
        callback.onConfigsFetched(config, languages);
    }
}
