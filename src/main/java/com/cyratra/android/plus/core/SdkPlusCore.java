/*
 * Acts as the central SDK+ core object. The constructor builds local storage, analytics and the
 * config manager, then queues crash-handler setup on a worker thread. init stores publisher
 * identity, then applies a complete cached pair of configs at once and refreshes them in the
 * background, or posts a remote fetch of both configs through the main-thread executor.
 * onGetNewConfig validates the core section, then stores both configs and the derived localized
 * values. It also sends analytics and reschedules the refresh job, then marks the core initialized
 * before reporting through CoreInitCallback. sdkPlusConfig, languagesConfig,
 * localizedPublisherName and localizationStrings stay null until an init succeeds.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.cyratra.android.monitor.MonitorHelper;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.LocalizationStrings;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.core.kill_switch.SdkPlusExceptionHandler;
import com.cyratra.androidinternal.PublisherInfo;
import com.cyratra.androidinternal.SdkCore;
import com.cyratra.androidinternal.api.State;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.androidinternal.utils.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkPlusCore extends ISdkPlusCore {
    private static final String TAG = SdkPlusCore.class.getSimpleName();

    private final SdkCore sdkCore;
    private final Context applicationContext;
    private final SdkPlusExecutors sdkPlusExecutors;
    private final SdkPlusNetworkManager sdkPlusNetworkManager;
    private final SharedLocalStorage sharedLocalStorage;
    private final CoreLocalStorage coreLocalStorage;
    private final CoreAnalyticsManager coreAnalyticsManager;
    private final ConfigManager configManager;
    private final Gson gson;
    private final ICoreController coreController;
    /**
     * Created lazily on the worker thread, and only when frequent-crash blocking is enabled in the
     * cached or default config.
     */
    private SdkPlusExceptionHandler sdkPlusExceptionHandler;
    private SdkPlusConfig sdkPlusConfig;
    private LanguagesConfig languagesConfig;
    private String localizedPublisherName;
    private LocalizationStrings localizationStrings;
    /**
     * Atomic because it is set on whichever thread delivers the config, either the init caller for
     * the cache path or the fetch callback, and it can be read from any thread.
     */
    private final AtomicBoolean isCoreInitialized = new AtomicBoolean(false);
    @SuppressWarnings("FieldCanBeLocal")
    private final MonitorHelper monitorHelper;


    public SdkPlusCore(final Context context, final SdkCore sdkCore, ICoreController coreController, SdkPlusNetworkManager sdkPlusNetworkManager, final MonitorHelper monitorHelper) {
        this.sdkCore = sdkCore;
        this.coreController = coreController;
        this.sdkPlusNetworkManager = sdkPlusNetworkManager;
        applicationContext = context;
        this.monitorHelper = monitorHelper;
        sdkPlusExecutors = new SdkPlusExecutors();
        sharedLocalStorage = new SharedLocalStorage(context);
        coreLocalStorage = new CoreLocalStorage(context);
        coreAnalyticsManager = new CoreAnalyticsManager(this, coreLocalStorage);
        // getAdvertisingIdInfo reads the sdkCore field, so sdkCore must be assigned before this
        // line. coreLocalStorage must also already exist, since it is handed in here and to the
        // analytics manager.
        configManager = new ConfigManager(context, sharedLocalStorage, sdkPlusNetworkManager, getAdvertisingIdInfo(), coreLocalStorage);
        gson = new Gson();
        // Reading the cache and building the handler run off the caller's thread, possibly at the
        // same time as init. Exceptions are logged so they cannot escape the pool thread.
        sdkPlusExecutors.getWorkerThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initSdkPlusUncaughtExceptionHandler();
                } catch (Exception e) {
                    Logger.e(TAG, "error while initSdkPlusUncaughtExceptionHandler", e);
                }
            }
        });
    }

    void init(final SdkPlusPublisherInfo sdkPlusPublisherInfo, final CoreInitCallback coreInitCallback) {
        sharedLocalStorage.setUserUnifiedId(sdkPlusPublisherInfo.getUserUnifiedId());
        sharedLocalStorage.setPublisher(sdkPlusPublisherInfo.getPublisherName());
        sharedLocalStorage.setFirstAppStartTime(System.currentTimeMillis());
        coreLocalStorage.setConfigId(sdkPlusPublisherInfo.getConfigId());

        // Both halves must be present. A cached SdkPlusConfig without a LanguagesConfig falls
        // through to the remote fetch.
        Pair<SdkPlusConfig, LanguagesConfig> configPair = configManager.getNewConfigFromCache(true);
        if (configPair != null && configPair.first != null && configPair.second != null) {
            onGetNewConfig(configPair.first, configPair.second, coreInitCallback);
            // The background refresh starts only after the cached pair has been applied, so the
            // init callback has already run on the caller's thread.
            configManager.triggerAsyncConfigsUpdate();

        } else { // no complete cached configs, fetch them from remote
            // Posted rather than run inline, so init returns before the fetch starts.
            sdkPlusExecutors.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    fetchNewConfigs(sdkPlusPublisherInfo, coreInitCallback);
                }
            });
        }

    }

    boolean isCoreInitialized() {
        return isCoreInitialized.get();
    }

    private void onGetNewConfig(SdkPlusConfig sdkPlusConfig, LanguagesConfig languagesConfig, CoreInitCallback coreInitCallback) {
        // check core config first
        boolean isCoreConfigValid;
        try {
            // The CoreConfig is turned back into JSON so the core validator can check it. Any
            // exception from serializing or validating becomes onCoreInitFailed with the original
            // exception as cause.
            isCoreConfigValid = new CoreConfigValidator().isConfigValid(gson.toJson(sdkPlusConfig.getCoreConfig()));
        } catch (Exception e) {
            Logger.e(TAG, "core init failed " + e);
            coreInitCallback.onCoreInitFailed(new Exception("error while parsing/validating config ", e));
            return;
        }

        // if Core config is broken, alert about it and abort process from here.
        if (!isCoreConfigValid) {
            // Returns without touching any field, so configs applied earlier and the initialized
            // flag stay as they were.
            coreInitCallback.onCoreInitFailed(new Exception("SDK+ Core config is invalid"));

        } else { // core config is valid
            this.sdkPlusConfig = sdkPlusConfig;
            this.languagesConfig = languagesConfig;
            localizedPublisherName = CoreUtil.getLocalizedPublisherName(sharedLocalStorage, applicationContext, languagesConfig);
            sharedLocalStorage.setConfigVariant(sdkPlusConfig.getCoreConfig().getConfigVariant());
            // For example, a device locale of en-US gives "EN", which is matched together with the
            // SIM country to pick one LocalizationStrings entry.
            String language = Locale.getDefault().getLanguage().toUpperCase();
            String geo = TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, applicationContext);
            localizationStrings = CoreUtil.getLocalizationStrings(sdkPlusConfig.getLocalizationStrings(), language, geo);

            coreAnalyticsManager.sendNotificationConfigRefreshedEvent();
            coreAnalyticsManager.sendCrashEventsToKustoIfNeed();
            long configRefreshInterval = sdkPlusConfig.getCoreConfig().getConfigRefreshJobTriggerIntervalMs();
            coreController.rescheduleJobIfNeeded(applicationContext, coreLocalStorage, configRefreshInterval);
            // Set just before the success callback, so code run from that callback sees
            // isCoreInitialized() return true.
            isCoreInitialized.set(true);
            coreInitCallback.onCoreInitSuccessful(this);
        }
    }

    @Override
    public void rescheduleConfigJobIfNeeded() {
        // Only valid after a successful init; sdkPlusConfig is null before that.
        long configRefreshInterval = sdkPlusConfig.getCoreConfig().getConfigRefreshJobTriggerIntervalMs();
        coreController.rescheduleJobIfNeeded(applicationContext, coreLocalStorage, configRefreshInterval);
    }

    private void fetchNewConfigs(final SdkPlusPublisherInfo sdkPlusPublisherInfo, final CoreInitCallback coreInitCallback) {
        configManager.getAllConfigsFromRemote(sdkPlusPublisherInfo.getPublisherName(), sdkPlusPublisherInfo.getConfigId(), new ConfigManager.OnGetAllConfigsCallback() {
            @Override
            public void onConfigsFetched(SdkPlusConfig config, LanguagesConfig languagesConfig) {
                onGetNewConfig(config, languagesConfig, coreInitCallback);
            }

            @Override
            public void onConfigsFailed(Throwable throwable) {
                Log.e(TAG, "applyNewConfigs: failed to get configs: " + throwable.getMessage());
                // The fetch's throwable is passed on unchanged as the init failure.
                coreInitCallback.onCoreInitFailed(throwable);
            }
        });
    }

    private void initSdkPlusUncaughtExceptionHandler() {
        // read kill switch, if enabled init exception handler and initialize with app params from config
        FrequentCrashBlockConfig frequentCrashBlockConfig;
        // Only the SdkPlusConfig half is needed here. Without it, a default
        // FrequentCrashBlockConfig decides whether blocking is on.
        Pair<SdkPlusConfig, LanguagesConfig> configPair = configManager.getNewConfigFromCache(false);
        if (configPair != null && configPair.first != null) {
            frequentCrashBlockConfig = configPair.first.getCoreConfig().getKillSwitch().getFrequentCrashBlockConfig();
        } else {
            frequentCrashBlockConfig = new FrequentCrashBlockConfig();
        }
        if (frequentCrashBlockConfig.isFrequentCrashBlockEnabled()) {
            // The null check keeps a repeated call from creating and registering a second handler.
            if (sdkPlusExceptionHandler == null) {
                sdkPlusExceptionHandler = new SdkPlusExceptionHandler(applicationContext, frequentCrashBlockConfig, coreAnalyticsManager);
                // the handler is registered with the core SDK on the main thread
                sdkPlusExecutors.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        sdkCore.registerTaboolaExceptionHandler(sdkPlusExceptionHandler);
                    }
                });
            }
        }
    }

    /**
     * public methods
     */

    @Override
    public void reportMobileEvent(TaboolaMobileEvent... taboolaMobileEvents) {
        try {
            // Before a successful init, sdkPlusConfig is null. The resulting exception is caught
            // and logged, and the events are not sent.
            String apiKey = sdkPlusConfig.getCoreConfig().getTaboolaApiKey();
            // Uses the localized publisher name chosen in onGetNewConfig, not the raw name saved
            // in storage.
            PublisherInfo publisherInfo = new PublisherInfo(localizedPublisherName).setApiKey(apiKey);
            sdkCore.reportMobileEvent(publisherInfo, taboolaMobileEvents);
        } catch (Exception e) {
            Logger.e(TAG, "reportMobileEvent | can't report mobile event " + e, e);
        }

    }

    /**
     * The caller supplies the PublisherInfo, so this overload does not depend on init. It has no
     * try/catch, so any exception from sdkCore reaches the caller.
     */
    void reportMobileEvent(PublisherInfo publisherInfo, TaboolaMobileEvent... taboolaMobileEvents) {
        sdkCore.reportMobileEvent(publisherInfo, taboolaMobileEvents);
    }

    State getNetworkState() {
        return sdkCore.getSdkNetworkManager().getState();
    }

    @Override
    public AdvertisingIdInfo getAdvertisingIdInfo() {
        return sdkCore.getAdvertisingIdInfo();
    }

    Boolean getLastKnownWidgetFeatureState() {
        return sharedLocalStorage.getLastWidgetFeatureStateFromRemote();
    }

    void setLastKnownWidgetFeatureState(Boolean enabled) {
        sharedLocalStorage.setLastWidgetFeatureStateFromRemote(enabled);
    }


    /**
     * exposed getters
     */

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CoreAnalyticsManager getCoreAnalyticsManager() {
        return coreAnalyticsManager;
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    public LanguagesConfig getLanguagesConfig() {
        return languagesConfig;
    }

    public LocalizationStrings getLocalizationStrings() {
        return localizationStrings;
    }

    @Override
    public String getLocalizedPublisherName() {
        return localizedPublisherName;
    }

    public MonitorHelper getMonitorHelper() {
        return monitorHelper;
    }


    @Override
    public SdkPlusConfig getSdkPlusConfig() {
        return sdkPlusConfig;
    }

    @Override
    public SdkPlusExecutors getSdkPlusExecutors() {
        return sdkPlusExecutors;
    }

    @Override
    public SdkPlusNetworkManager getSdkPlusNetworkManager() {
        return sdkPlusNetworkManager;
    }

    @Override
    public SharedLocalStorage getSharedLocalStorage() {
        return sharedLocalStorage;
    }
}
