package com.cyratra.android.plus.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyratra.android.plus.BuildConfig;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.android.plus.core.ConfigManager;
import com.cyratra.android.plus.core.SdkPlusConfig;
import com.cyratra.android.plus.core.SdkPlusExecutors;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;

/**
 * Abstract class to represents SDK core.
 */
public abstract class ISdkPlusCore {
    /**
     * Checks if this build is debug or not.
     *
     * @return whether the build type is debug or not.
     */
    public static boolean isDebug() {
        // The build type is BuildConfig's "release", so this always returns false.
        return TextUtils.equals(ISdkPlusCore.getBuildType(), "debug");
    }

    /**
     * @return the build type
     */
    public static String getBuildType() {
        return BuildConfig.BUILD_TYPE;
    }

    /**
     * @return the SDK version
     */
    public static String getVersionName() {
        return BuildConfig.SDK_PLUS_VERSION_NAME;
    }

    /**
     * @return App available Context
     */
    public abstract Context getApplicationContext();

    /**
     * @return {@link ConfigManager} instance
     */
    public abstract ConfigManager getConfigManager();

    /**
     * @return {@link Gson} instance
     */
    public abstract Gson getGson();

    /**
     * @return localized publisher name
     */
    public abstract String getLocalizedPublisherName();

    /**
     * @return the current SdkPlusConfig object
     */
    public abstract SdkPlusConfig getSdkPlusConfig();

    /**
     * @return {@link SdkPlusExecutors} instance
     */
    public abstract SdkPlusExecutors getSdkPlusExecutors();

    /**
     * @return {@link SdkPlusNetworkManager} instance
     */
    public abstract SdkPlusNetworkManager getSdkPlusNetworkManager();

    /**
     * @return an AdvertisingIdInfo object
     */
    public abstract AdvertisingIdInfo getAdvertisingIdInfo();

    /**
     * @return an SharedLocalStorage object
     */
    public abstract SharedLocalStorage getSharedLocalStorage();

    /**
     * Takes any number of events, including none.
     */
    public abstract void reportMobileEvent(TaboolaMobileEvent... events);

    /**
     * Reschedule config job if needed
     */
    public abstract void rescheduleConfigJobIfNeeded();
}
