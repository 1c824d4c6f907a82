/*
 * Holds the SDK's shared services and routes calls to them. internalGlobalInit must run first. It
 * builds the advertising-id holder and the network manager, then the events manager and
 * uncaught-exception handler that use the network manager, and last the config manager that takes
 * those three. Before it runs, the other methods return null or false, log, do nothing or throw,
 * depending on the method. Events go through reportTaboolaEvent, which keeps only mobile events
 * and passes them to the events manager with publisher and session info. Extra properties and the
 * kill switch are looked up through the config manager.
 */
package com.cyratra.androidinternal;

import android.content.Context;

import com.cyratra.androidinternal.api.TaboolaApi;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.configuration.ConfigManager;
import com.cyratra.androidinternal.global_components.eventsmanager.EventsManager;
import com.cyratra.androidinternal.global_components.eventsmanager.SessionInfo;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaEvent;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.androidinternal.global_components.gueh.GlobalUncaughtExceptionHandler;
import com.cyratra.androidinternal.global_components.gueh.TaboolaExceptionHandler;
import com.cyratra.androidinternal.global_components.gueh.impl.ProductionGuehImpl;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.js.TaboolaJs;
import com.cyratra.androidinternal.utils.ExtraProperty;
import com.cyratra.androidinternal.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TaboolaImpl implements ITaboolaImpl {

    private static final String TAG = TaboolaImpl.class.getSimpleName();

    // the publisher info used when reporting events.
    private PublisherInfo mPublisherInfo;
    // networkManager does api network calls and handles them.
    private NetworkManager mNetworkManager;
    // adInfo is responsible for holding id for advertisers, if possible.
    private AdvertisingIdInfo mAdvertisingIdInfo;
    // events manager is responsible for reporting events.
    private EventsManager mEventsManager;
    // the local context object.
    private Context mContext;
    // exception manager handles global errors.
    private GlobalUncaughtExceptionHandler mGlobalExceptionHandler;
    // the Taboola config manager.
    private ConfigManager mConfigManager;

    TaboolaImpl() {
        Logger.d(TAG, "TaboolaImpl constructed.");
    }

    /**
     * This method creates the global components we need.
     * @param context the app's context.
     */
    @Override
    public void internalGlobalInit(Context context) {
        Logger.d(TAG, "TaboolaImpl | init called..");
        mContext = context;
        mAdvertisingIdInfo = new AdvertisingIdInfo(mContext);
        // Order matters: the network manager must exist before the events manager and handler that
        // take it, and the config manager comes last because it needs both.
        mNetworkManager = new NetworkManager(mContext);
        mEventsManager = new EventsManager(mContext, mNetworkManager);
        // The handler comes from getGuehImpl, which builds it and calls start() on it before it is
        // stored here.
        mGlobalExceptionHandler = getGuehImpl(mNetworkManager, context);
        mConfigManager = new ConfigManager(mNetworkManager, mGlobalExceptionHandler, mEventsManager);
    }

    @Override
    public TaboolaInterfaceComponent getComponent(int component) {
        // Code 1 builds a new widget bound to the stored context on every call, so it gets a null
        // context before init; 2 and 3 return the shared JS and API singletons; any other value,
        // e.g. 4, throws a RuntimeException.
        switch (component) {
            case 1:
                return new TaboolaWidget(mContext);
            case 2:
                return TaboolaJs.getInstance();
            case 3:
                return TaboolaApi.getInstance();
            default:
                throw new RuntimeException("Must be of type extending TaboolaInterfaceComponent.");
        }
    }

    @Override
    public void reportTaboolaEvent(SessionInfo sessionInfo, TaboolaEvent... events) {
        // Uses the publisher info stored by init(PublisherInfo); until init runs this passes null.
        reportTaboolaEvent(mPublisherInfo, sessionInfo, events);
    }

    @Override
    public void reportTaboolaEvent(PublisherInfo publisherInfo, SessionInfo sessionInfo, TaboolaEvent... events) {
        // A null array is ignored; an empty array gives an empty list and so no report.
        if (events != null) {
            List<TaboolaMobileEvent> taboolaMobileEvents = new ArrayList<>();

            // iterate on the events array given by the user
            for (TaboolaEvent event : events) {
                if (event instanceof TaboolaMobileEvent) {
                    taboolaMobileEvents.add((TaboolaMobileEvent) event);
                } else {
                    // the event is not recognized, only log it
                    Logger.e(TAG, "Taboola event type is unrecognizable.");
                }
            }

            // if we have at least one mobile event
            if (!taboolaMobileEvents.isEmpty()) {
                // Reached only with at least one mobile event, so no empty batch is sent from
                // here; the events manager must already exist from internalGlobalInit.
                mEventsManager.reportTaboolaMobileEvent(publisherInfo, sessionInfo, taboolaMobileEvents.toArray(new TaboolaMobileEvent[0]));
            }

        }
    }

    @Override
    public GlobalUncaughtExceptionHandler getGuehImpl(NetworkManager networkManager, Context context) {
        // Builds and starts a new handler on each call; internalGlobalInit keeps the one it
        // receives.
        return new ProductionGuehImpl(networkManager, context).start();
    }

    @Override
    public void registerTaboolaExceptionHandler(TaboolaExceptionHandler taboolaExceptionHandler) {
        // Before internalGlobalInit the handler is null, so the registration is logged and
        // dropped, not queued for later.
        if (mGlobalExceptionHandler != null) {
            mGlobalExceptionHandler.registerExceptionHandler(taboolaExceptionHandler);
        } else {
            Logger.d(TAG, "registerTaboolaExceptionHandler | not registering handler, mGlobalExceptionHandler is null.");
        }
    }

    @Override
    public void setExtraProperties(Map<String, String> extraProperties) {
        // Each entry is handled on its own; properties with no case here fall to the default
        // branch and are skipped.
        for (String key : extraProperties.keySet()) {
            String value = extraProperties.get(key);

            ExtraProperty extraProperty = ExtraProperty.getExtraProperty(key);
            switch (extraProperty) {
                case SET_GUEH:
                    if (mGlobalExceptionHandler != null) {
                        // parseBoolean gives true only for "true" in any letter case, so "yes",
                        // "1" or a null value mean false; the key and parsed value go to the
                        // config manager, and its result decides the toggle.
                        boolean on = Boolean.parseBoolean(value);
                        boolean shouldEnableGueh = mConfigManager.getConfigValue("setGUEH", on);
                        mGlobalExceptionHandler.toggle(shouldEnableGueh);
                    } else {
                        Logger.e(TAG, "Trying to enable/disable GUEH before initialization. mGlobalExceptionHandler = null.");
                    }
                    break;
                case EVENTS_MANAGER_ENABLE:
                    // Without an events manager this property is skipped silently, unlike the
                    // exception-handler case, which logs.
                    if (mEventsManager != null) {
                        boolean on = Boolean.parseBoolean(value);
                        boolean shouldEnableEventsMgr = mConfigManager.getConfigValue("eventsManagerEnable", on);
                        mEventsManager.toggleEventsManager(shouldEnableEventsMgr);
                    }
                    break;
                case EVENTS_MANAGER_MAX_QUEUE_SIZE:
                    if (mEventsManager != null) {
                        // parseInt throws NumberFormatException on a non-numeric or null value:
                        // "50" gives 50, but "fifty" stops the loop and leaves later entries
                        // unapplied.
                        int queueSize = Integer.parseInt(value);
                        int configQueueSize = mConfigManager.getConfigValue("eventsManagerMaxQueue", queueSize);
                        mEventsManager.setQueueMaxSize(configQueueSize);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public ConfigManager loadAndGetConfigManager() {
        // Needs internalGlobalInit to have run; the config is loaded again on every call before
        // the manager is returned.
        mConfigManager.loadConfig();
        return mConfigManager;
    }

    @Override
    public boolean isKillSwitchEnabled(String siteId) {
        // Defaults to false, so the kill switch reads as off until the config manager exists; the
        // lookup is per site id.
        boolean killSwitchEnabled = false;
        if (mConfigManager != null) {
            killSwitchEnabled = mConfigManager.getConfigValue(siteId, "killSwitch", false);
        }
        return killSwitchEnabled;
    }

    @Override
    public AdvertisingIdInfo getAdvertisingIdInfo() {
        return mAdvertisingIdInfo;
    }

    @Override
    public EventsManager getEventsManager() {
        return mEventsManager;
    }

    @Override
    public GlobalUncaughtExceptionHandler getGlobalExceptionHandler() {
        return mGlobalExceptionHandler;
    }

    @Override
    public int getImplementationId() {
        return 0;
    }

    @Override
    public NetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    @Override
    public void init(PublisherInfo publisherInfo) {
        mPublisherInfo = publisherInfo;
    }
}
