/*
 * Base for SDK+ analytics managers that turns one event-properties object into up to three
 * outputs: a mobile event reported through the core, an upload to Kusto, and an in-app broadcast
 * that subclasses implement. The core supplies the context, shared storage and network manager
 * once at construction. The mobile event and the Kusto payload start from the same common
 * properties. The Kusto payload adds the event name, a timestamp and the user properties, and it
 * is sent only while the Kusto flag in shared storage is on.
 */
package com.cyratra.android.plus.common;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyratra.android.plus.common.network.SdkPlusNetworkManager;
import com.cyratra.androidinternal.api.HttpError;
import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.HttpResponse;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.androidinternal.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK+'s analytics: each event goes out as a mobile event of the recommendations SDK (its name as
 * the event type), to Kusto where this device's sampling enabled it, and to the app as the in-app
 * broadcast "tb.analytics.action.name".
 */
public abstract class AbstractAnalyticsManager<T extends EventProperties> {
    private static final String TAG = AbstractAnalyticsManager.class.getSimpleName();
    protected final ISdkPlusCore sdkPlusCore;
    protected final Context appContext;
    protected final SharedLocalStorage sharedLocalStorage;
    protected final SdkPlusNetworkManager sdkPlusNetworkManager;

    /**
     * The collaborators are captured here once, so a core that later returns other objects is not
     * seen by this manager.
     */
    protected AbstractAnalyticsManager(ISdkPlusCore sdkPlusCore) {
        this.sdkPlusCore = sdkPlusCore;
        appContext = sdkPlusCore.getApplicationContext();
        sharedLocalStorage = sdkPlusCore.getSharedLocalStorage();
        sdkPlusNetworkManager = sdkPlusCore.getSdkPlusNetworkManager();
    }

    /** @param broadcastOnly only the in-app broadcast, nothing sent out */
    public void sendEvent(T eventProperties, boolean broadcastOnly) {
        if (!broadcastOnly) {
            // The mobile event carries only the common properties, as strings, with the event name
            // as its type; user properties go only to Kusto.
            sdkPlusCore.reportMobileEvent(new TaboolaMobileEvent(eventProperties.getEventName(), getEventMap(appContext, eventProperties)));
            // The flag is read on every event, so a new config that changes sampling takes effect
            // from the next call.
            if (sharedLocalStorage.isKustoEnabled()) {
                sendEventToKusto(appContext, eventProperties, new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        Logger.d(TAG, "sendEvent | sent to Kusto: " + eventProperties.getEventName());
                    }

                    @Override
                    public void onError(HttpError error) {
                        Logger.e(TAG, "sendEvent | not sent to Kusto: " + error);
                    }
                });
            }
        }
        // The broadcast runs whether or not anything was sent out.
        broadcastEvent(eventProperties);
    }

    public abstract void broadcastEvent(T eventProperties);

    public JsonObject getJsonObjectForKusto(Context appContext, T eventProperties, SharedLocalStorage sharedLocalStorage) {
        // The common properties are built with org.json and reparsed from their text into a Gson
        // object, so their values keep their JSON types.
        JsonObject event = JsonParser.parseString(getCommonEventProperties(appContext, eventProperties.getError(),
                eventProperties.isBlocked(), eventProperties.isDeviceLocked(), eventProperties.getExceptionMessage(),
                eventProperties.getExceptionStackTrace(), eventProperties.getErrorMessage()).toString()).getAsJsonObject();
        event.addProperty("eventName", eventProperties.getEventName());
        // The time is taken when the payload is built, in milliseconds since the epoch.
        event.addProperty("time", System.currentTimeMillis());
        event.add("userProperties", JsonParser.parseString(getUserProperties(appContext).toString()));
        return event;
    }

    protected Map<String, String> getEventMap(Context appContext, T eventProperties) {
        Map<String, String> map = new HashMap<>();
        JSONObject properties = getCommonEventProperties(appContext, eventProperties.getError(), eventProperties.isBlocked(),
                eventProperties.isDeviceLocked(), eventProperties.getExceptionMessage(), eventProperties.getExceptionStackTrace(),
                eventProperties.getErrorMessage());
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns every value into text, so a blocked flag of true becomes "true".
            map.put(key, properties.optString(key));
        }
        return map;
    }

    /** The event's properties that are set, with the SDK+ version and the OS. */
    public JSONObject getCommonEventProperties(Context appContext, String error, Boolean blocked, Boolean isDeviceLocked,
                                               String exceptionMessage, String exceptionStackTrace, String errorMessage) {
        JSONObject properties = new JSONObject();
        try {
            // put always adds the version and OS, while putOpt skips any argument that is null, so
            // an event without an error has no error key at all.
            properties.put("sdkPlusVersion", ISdkPlusCore.getVersionName()).put("osVersion", Build.VERSION.RELEASE)
                    .putOpt("error", error).putOpt("isBlocked", blocked).putOpt("isDeviceLocked", isDeviceLocked)
                    .putOpt("exceptionMessage", exceptionMessage).putOpt("exceptionStackTrace", exceptionStackTrace)
                    .putOpt("errorMessage", errorMessage);
        } catch (JSONException e) {
            // On a JSON error, the properties added before the failing one are still returned.
            Logger.e(TAG, "getCommonEventProperties | " + e.getMessage());
        }
        return properties;
    }

    /** Who the user is to SDK+: publisher, unified id, config variant, SIM country, first start. */
    public JSONObject getUserProperties(Context appContext) {
        JSONObject properties = new JSONObject();
        try {
            // publisher and userUnifiedId are left out when null; configVariant and simCountry use
            // put, for which org.json drops the key when the value is null.
            properties.putOpt("publisher", sharedLocalStorage.getPublisher())
                    .putOpt("userUnifiedId", sharedLocalStorage.getUserUnifiedId())
                    .put("configVariant", sharedLocalStorage.getConfigVariant())
                    .put("simCountry", TBDeviceInfoUtil.getSimCountry(sharedLocalStorage, appContext))
                    .put("firstAppStartTime", sharedLocalStorage.getFirstAppStartTime());
        } catch (JSONException e) {
            Logger.e(TAG, "getUserProperties | " + e.getMessage());
        }
        return properties;
    }

    public void sendEventToKusto(Context appContext, T eventProperties, HttpManager.NetworkResponse networkResponse) {
        try {
            // The Gson payload goes back to an org.json object through its text, because the
            // network manager takes a JSONObject.
            sdkPlusNetworkManager.sendToKusto(new JSONObject(getJsonObjectForKusto(appContext, eventProperties, sharedLocalStorage).toString()),
                    networkResponse);
        } catch (JSONException e) {
            // A conversion failure is reported through the same callback as a network error, so
            // callers handle both on one path.
            networkResponse.onError(new HttpError(e.toString()));
        }
    }
}
