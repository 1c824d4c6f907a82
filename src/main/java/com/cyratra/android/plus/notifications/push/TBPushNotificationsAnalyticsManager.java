/*
 * Builds the four breaking-news events from BreakingNotificationContent, all with the same
 * properties, and sends them through the base class's sendEvent. The overrides add seven
 * notification fields to each outgoing form: string values in the event map, typed JSON in the
 * base JSON object, and a local broadcast restricted to the host app's package.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.androidinternal.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The events of breaking-news notifications: received, not shown, tapped, dismissed.
 */
public class TBPushNotificationsAnalyticsManager extends AbstractAnalyticsManager<TBPushNotificationsEventProperties> {
    private static final String TAG = TBPushNotificationsAnalyticsManager.class.getSimpleName();
    /**
     * A single Gson instance is shared by all events, because it holds no per-call state.
     */
    private static final Gson GSON = new Gson();

    TBPushNotificationsAnalyticsManager(ISdkPlusCore sdkPlusCore) {
        super(sdkPlusCore);
    }

    void sendPushBreakingReceivedEvent(BreakingNotificationContent content) {
        sendEvent(properties("PushBrkngRcvd", content).build(), false);
    }

    void sendPushBreakingFailedEvent(BreakingNotificationContent content, String error) {
        sendEvent(properties("PushBrkngFld", content).setError(error).build(), false);
    }

    void sendTapPushBreakingEvent(BreakingNotificationContent content) {
        sendEvent(properties("PushBrkngTap", content).build(), false);
    }

    void sendPushBreakingDismissedEvent(BreakingNotificationContent content) {
        sendEvent(properties("PushBrkngDsmssd", content).build(), false);
    }

    /**
     * Copies every content field onto the builder and fixes pushType to "breaking". The lock state
     * is measured when the event is built, not when the notification arrived.
     */
    private TBPushNotificationsEventProperties.Builder properties(String eventName, BreakingNotificationContent content) {
        return new TBPushNotificationsEventProperties.Builder(eventName, false)
                .setNotificationTitle(content.getTitle()).setNotificationDescription(content.getDescription())
                .setNotificationImage(content.getImage()).setNotificationUrl(content.getUrl())
                .setNotificationBrand(content.getBrand()).setCustomData(content.getCustomData())
                .setMessageId(content.getMessageId()).setPushType("breaking").setIsSponsoredContent(content.isSponsored())
                .setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext));
    }

    @Override
    protected Map<String, String> getEventMap(Context appContext, TBPushNotificationsEventProperties eventProperties) {
        Map<String, String> map = super.getEventMap(appContext, eventProperties);
        // String.valueOf turns a null value into the text "null" and false into "false". These
        // puts also overwrite any base entry with the same key.
        for (Map.Entry<String, Object> entry : notificationProperties(eventProperties).entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    private static Map<String, Object> notificationProperties(TBPushNotificationsEventProperties eventProperties) {
        // Returns a new HashMap on each call, so iteration order is unspecified and the three
        // overrides may add fields in different orders.
        Map<String, Object> map = new HashMap<>();
        map.put("notificationTitle", eventProperties.getNotificationTitle());
        map.put("notificationUrl", eventProperties.getNotificationUrl());
        map.put("notificationBrand", eventProperties.getNotificationBrand());
        map.put("messageId", eventProperties.getMessageId());
        map.put("pushType", eventProperties.getPushType());
        map.put("channelId", eventProperties.getChannelId());
        map.put("isSponsoredContent", eventProperties.getIsSponsoredContent());
        return map;
    }

    @Override
    public JsonObject getJsonObjectForKusto(Context appContext, TBPushNotificationsEventProperties eventProperties, SharedLocalStorage sharedLocalStorage) {
        JsonObject event = super.getJsonObjectForKusto(appContext, eventProperties, sharedLocalStorage);
        for (Map.Entry<String, Object> entry : notificationProperties(eventProperties).entrySet()) {
            // toJsonTree keeps Booleans as JSON booleans and turns null into JsonNull, so this
            // form keeps types the string map loses.
            event.add(entry.getKey(), GSON.toJsonTree(entry.getValue()));
        }
        return event;
    }

    @Override
    public void broadcastEvent(TBPushNotificationsEventProperties eventProperties) {
        try {
            JSONObject properties = getCommonEventProperties(appContext, eventProperties.getError(), eventProperties.isBlocked(),
                    eventProperties.isDeviceLocked(), eventProperties.getExceptionMessage(), eventProperties.getExceptionStackTrace(),
                    eventProperties.getErrorMessage());
            for (Map.Entry<String, Object> entry : notificationProperties(eventProperties).entrySet()) {
                // Android's JSONObject.put removes the key when the value is null, so null fields
                // are left out of the broadcast.
                properties.put(entry.getKey(), entry.getValue());
            }
            // setPackage limits delivery to the host app's own receivers.
            appContext.sendBroadcast(new Intent("tb.analytics.action.name").setPackage(appContext.getPackageName())
                    .putExtra("key_event_name", eventProperties.getEventName())
                    .putExtra("key_event_properties", properties.toString())
                    .putExtra("key_user_properties", getUserProperties(appContext).toString()));
        } catch (Exception e) {
            // Any failure in building or sending the broadcast is only logged, so event reporting
            // never throws to the caller.
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }
}
