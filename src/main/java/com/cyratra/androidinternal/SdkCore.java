/*
 * Narrow facade over the shared core, which is fetched once when an SdkCore is built (and created
 * on first use). Its four methods forward exception-handler registration, mobile event reports,
 * the network manager and the advertising id to it.
 */
package com.cyratra.androidinternal;

import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.androidinternal.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.androidinternal.global_components.network.NetworkManager;

/**
 * The part of the core that the breaking-news SDK (SDK+) uses.
 */
public class SdkCore {
    private final ITaboolaImpl mTaboolaImpl = Taboola.getTaboolaImpl();

    public void registerTaboolaExceptionHandler(TaboolaExceptionHandler taboolaExceptionHandler) {
        mTaboolaImpl.registerTaboolaExceptionHandler(taboolaExceptionHandler);
    }

    public void reportMobileEvent(PublisherInfo publisherInfo, TaboolaMobileEvent... taboolaMobileEvents) {
        // A null SessionInfo reports the events for the publisher alone.
        mTaboolaImpl.reportTaboolaEvent(publisherInfo, null, taboolaMobileEvents);
    }

    public NetworkManager getSdkNetworkManager() {
        return mTaboolaImpl.getNetworkManager();
    }

    public AdvertisingIdInfo getAdvertisingIdInfo() {
        return mTaboolaImpl.getAdvertisingIdInfo();
    }
}
