/*
 * Declares the process-wide core behind the static entry: setup with a Context, component lookup
 * by an int id, event reporting, exception handling, remote config with a per-site kill switch,
 * and access to the advertising id, events and network managers. Callers receive one shared
 * implementation and use only this interface.
 */
package com.cyratra.androidinternal;

import android.content.Context;

import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.configuration.ConfigManager;
import com.cyratra.androidinternal.global_components.eventsmanager.EventsManager;
import com.cyratra.androidinternal.global_components.eventsmanager.SessionInfo;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaEvent;
import com.cyratra.androidinternal.global_components.gueh.GlobalUncaughtExceptionHandler;
import com.cyratra.androidinternal.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.androidinternal.global_components.network.NetworkManager;

import java.util.Map;

/**
 * The process-wide core of the SDK (see {@link Taboola}).
 */
public interface ITaboolaImpl {

    void internalGlobalInit(Context context);

    TaboolaInterfaceComponent getComponent(int component);

    void reportTaboolaEvent(SessionInfo sessionInfo, TaboolaEvent... events);

    /**
     * The overload that SdkCore uses, with a null SessionInfo, so that events are tied to a
     * publisher rather than to a session.
     */
    void reportTaboolaEvent(PublisherInfo publisherInfo, SessionInfo sessionInfo, TaboolaEvent... events);

    GlobalUncaughtExceptionHandler getGuehImpl(NetworkManager networkManager, Context context);

    void registerTaboolaExceptionHandler(TaboolaExceptionHandler taboolaExceptionHandler);

    void setExtraProperties(Map<String, String> extraProperties);

    ConfigManager loadAndGetConfigManager();

    /**
     * Keyed by site id; TaboolaWidget passes its publisher name here and loads nothing when this
     * returns true.
     */
    boolean isKillSwitchEnabled(String siteId);

    AdvertisingIdInfo getAdvertisingIdInfo();

    EventsManager getEventsManager();

    GlobalUncaughtExceptionHandler getGlobalExceptionHandler();

    int getImplementationId();

    NetworkManager getNetworkManager();

    /**
     * Reached through the static entry's init.
     */
    void init(PublisherInfo publisherInfo);
}
