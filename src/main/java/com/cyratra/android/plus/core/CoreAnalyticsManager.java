/*
 * Reports analytics and crash events for the core module. Config-refresh and crash-blocking events
 * go through the inherited sendEvent, any event can be broadcast as an Intent kept inside this
 * app, and uncaught exceptions go to Kusto, Kibana or both. The constructor starts a dedicated
 * HandlerThread whose Handler runs the crash network sends, so sendUncaughtExceptionEvent can
 * block its caller on a CountDownLatch while they finish. When Kusto is off, crash events are
 * cached as JSON strings in shared storage, and sendCrashEventsToKustoIfNeed later sends and
 * clears them. The exception count fields enter a payload only when they differ from -1.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cyratra.android.plus.common.AbstractAnalyticsManager;
import com.cyratra.android.plus.common.ISdkPlusCore;
import com.cyratra.android.plus.common.SharedLocalStorage;
import com.cyratra.android.plus.common.TBDeviceInfoUtil;
import com.cyratra.androidinternal.api.HttpError;
import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.HttpResponse;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.network.KibanaUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreAnalyticsManager extends AbstractAnalyticsManager<CoreEventProperties> {
    private static final String TAG = CoreAnalyticsManager.class.getSimpleName();
    private static final String UNCAUGHT_EXCEPTION_EVENT = "UncaughtException";
    private static final String NOTIFICATION_CONFIG_REFRESHED_EVENT = "NotifCfgRefresh";
    private static final String NOTIFICATION_BLOCKED_BY_FREQUENT_CRASHES_EVENT = "FrqntCrshBlkd";
    /**
     * Seconds that sendUncaughtExceptionEvent waits for its crash reports; the wait applies it
     * with TimeUnit.SECONDS.
     */
    private static final int REPORT_TIMEOUT = 5;

    /**
     * Supplies the previous and current config strings that sendNotificationConfigRefreshedEvent
     * compares.
     */
    private final CoreLocalStorage coreLocalStorage;
    /**
     * Runs crash report sends on the SdkPlusExceptionHandler thread. It stays null if that
     * thread's Looper could not be obtained, and then each crash report fails at once through its
     * onError callback instead of being posted.
     */
    protected Handler guehReportingHandler;

    CoreAnalyticsManager(ISdkPlusCore sdkPlusCore, CoreLocalStorage coreLocalStorage) {
        super(sdkPlusCore);
        this.coreLocalStorage = coreLocalStorage;
        Looper looper = createGuehReportLooper();
        if(looper != null){
            guehReportingHandler = new Handler(looper);
        }
    }

    /**
     * Starts a new HandlerThread and returns its Looper; getLooper blocks until the thread has
     * prepared one. Any exception is logged and null is returned, which leaves
     * guehReportingHandler unset.
     */
    private Looper createGuehReportLooper() {
        Looper looper = null;
        HandlerThread handlerThread = new HandlerThread("SdkPlusExceptionHandler");
        try {
            handlerThread.start();
            looper = handlerThread.getLooper();
        } catch (Exception e) {
            Logger.e(TAG, "createGuehReportLooper fail [" + e.getMessage() + "]", e);
        }
        return looper;
    }

    /**
     * Compares the stored configs as plain text, so any textual difference in the serialized JSON
     * counts as a refresh. The device-lock state is read when the event is sent.
     */
    void sendNotificationConfigRefreshedEvent() {
        String previousConfig = coreLocalStorage.getPreviousConfig();
        String currentConfig = coreLocalStorage.getCurrentConfig();
        if (TextUtils.isEmpty(previousConfig) || TextUtils.isEmpty(currentConfig) || !currentConfig.equals(previousConfig)) // no config to compare with, or the config has changed
        {
            sendEvent(new CoreEventProperties.Builder(NOTIFICATION_CONFIG_REFRESHED_EVENT, false).setIsDeviceLocked(TBDeviceInfoUtil.isDeviceLocked(appContext)).build(), false);
        }
    }

    /**
     * Reports that notifications were blocked after frequent crashes, with the crash count.
     * exceptionCountPeriodMs stays at -1, so it is left out of the payload.
     */
    public void sendBlockedByFrequentCrashesExceeded(int exceptionCount) {
        sendEvent(new CoreEventProperties.Builder(NOTIFICATION_BLOCKED_BY_FREQUENT_CRASHES_EVENT, false)
                .setExceptionCount(exceptionCount)
                .build(), false);
    }

    /** Sends to Kusto, once it is on, the crash events kept while it was off, then forgets them. */
    void sendCrashEventsToKustoIfNeed() {
        if (!sharedLocalStorage.isKustoEnabled()) {
            return;
        }
        // Each stored string is parsed back into JSON. One that fails to parse is logged and
        // skipped, and the clear below drops it with the rest.
        for (String crashEvent : sharedLocalStorage.getCrashEventsThatNeedSendToKusto()) {
            try {
                sdkPlusNetworkManager.sendToKusto(new JSONObject(crashEvent), new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        Logger.d(TAG, "sendCrashEventsToKustoIfNeed | crash event sent");
                    }

                    @Override
                    public void onError(HttpError error) {
                        Logger.e(TAG, "sendCrashEventsToKustoIfNeed | crash event not sent: " + error);
                    }
                });
            } catch (JSONException e) {
                Logger.e(TAG, "sendCrashEventsToKustoIfNeed | not an event: " + crashEvent);
            }
        }
        // The list is cleared as soon as every send has been dispatched, without waiting for the
        // callbacks, so an event whose send then fails is not kept for another attempt.
        sharedLocalStorage.clearCrashEventsThatNeedSendToKusto();
    }

    @Override
    public JsonObject getJsonObjectForKusto(Context appContext, CoreEventProperties eventProperties, SharedLocalStorage sharedLocalStorage) {
        JsonObject jsonObjectForKusto = super.getJsonObjectForKusto(appContext, eventProperties, sharedLocalStorage);
        if(eventProperties.getExceptionCount() != -1){
            jsonObjectForKusto.addProperty("exceptionCount", eventProperties.getExceptionCount());
        }
        if(eventProperties.getExceptionCountPeriodMs() != -1L){
            jsonObjectForKusto.addProperty("exceptionCountPeriodMs", eventProperties.getExceptionCountPeriodMs());
        }
        return jsonObjectForKusto;
    }

    @Override
    protected Map<String, String> getEventMap(Context appContext, CoreEventProperties eventProperties) {
        Map<String, String> propertiesMap =  super.getEventMap(appContext, eventProperties);
        if(eventProperties.getExceptionCount() != -1){
            propertiesMap.put("exceptionCount", String.valueOf(eventProperties.getExceptionCount()));
        }
        if(eventProperties.getExceptionCountPeriodMs() != -1L){
            propertiesMap.put("exceptionCountPeriodMs", String.valueOf(eventProperties.getExceptionCountPeriodMs()));
        }
        return propertiesMap;
    }

    /**
     * Builds the org.json properties for the broadcast Intent from the common properties plus the
     * optional counts. A put failure is logged, and the properties built so far are returned.
     */
    private JSONObject getEventProperties(Context appContext, String error, Boolean blocked, Boolean isDeviceLocked, String exceptionMessage, String exceptionStackTrace, String errorMessage, int exceptionCount, long exceptionCountPeriodMs) {
        JSONObject eventProperties = getCommonEventProperties(appContext, error, blocked, isDeviceLocked, exceptionMessage, exceptionStackTrace, errorMessage);

        try {
            if(exceptionCount != -1){
                eventProperties.put("exceptionCount", exceptionCount);
            }
            if(exceptionCountPeriodMs != -1L){
                eventProperties.put("exceptionCountPeriodMs", exceptionCountPeriodMs);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getEventProperties: parsing issue [" + e.getMessage() + "]", e);
        }

        return eventProperties;
    }

    @Override
    public void broadcastEvent(CoreEventProperties eventProperties) {
        try {
            Intent analyticsEventIntent = new Intent();
            analyticsEventIntent.setAction("tb.analytics.action.name");
            analyticsEventIntent.setPackage(appContext.getPackageName());
            analyticsEventIntent.putExtra("key_event_name", eventProperties.getEventName());
            analyticsEventIntent.putExtra("key_event_properties", getEventProperties(appContext, eventProperties.getError(), eventProperties.isBlocked(), eventProperties.isDeviceLocked(), eventProperties.getExceptionMessage(), eventProperties.getExceptionStackTrace(), eventProperties.getErrorMessage(), eventProperties.getExceptionCount(), eventProperties.getExceptionCountPeriodMs()).toString());
            analyticsEventIntent.putExtra("key_user_properties", getUserProperties(appContext).toString());
            appContext.sendBroadcast(analyticsEventIntent);
        } catch (Exception e) {
            Logger.e(TAG, "broadcastEvent fail [" + e.getMessage() + "]", e);
        }
    }

    /**
     * Reports one uncaught exception to each destination in reportTypes and blocks until every
     * report has answered or REPORT_TIMEOUT seconds pass. The latch starts at the number of types,
     * and each type normally releases one count. For example, {0, 1, 9} starts at 3: the 9
     * releases one at once, and the call returns when both network callbacks have fired or after 5
     * seconds. An empty array returns immediately.
     */
    public void sendUncaughtExceptionEvent(final String exceptionMessage, final String stackTrace, final int exceptionCount, final long exceptionCountPeriodMs, final Integer... reportTypes) {
        final CoreEventProperties eventProperties =  new CoreEventProperties.Builder(UNCAUGHT_EXCEPTION_EVENT, false)
                .setExceptionMessage(exceptionMessage)
                .setExceptionCount(exceptionCount)
                .setExceptionCountPeriodMs(exceptionCountPeriodMs)
                .setExceptionStackTrace(stackTrace)
                .build();
        final CountDownLatch countDownLatch = new CountDownLatch(reportTypes.length);
        // report type 0 goes to Kusto, 1 to Kibana; anything else is skipped
        for (Integer type : reportTypes) {
            switch (type) {
                case 0:
                    sendGUEHExceptionToKusto(eventProperties, countDownLatch);
                    break;
                case 1:
                    sendGUEHExceptionToKibana(appContext, eventProperties, countDownLatch);
                    break;
                default:
                    countDownLatch.countDown();
                    break;
            }
        }

        // The wait also ends if the thread is interrupted. A send method that catches an exception
        // of its own releases no count, so the wait then runs to the timeout. Calling this on the
        // reporting thread would hold the posted sends back until the timeout, because they queue
        // behind the current message.
        try {
            countDownLatch.await(REPORT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.e(TAG, "handleCrashAction thread interrupted while waiting for report.");
        }
    }

    /**
     * When Kusto is enabled, the send is posted to the reporting thread, and either callback
     * releases the latch. Otherwise the event becomes its Kusto JSON and is stored for
     * sendCrashEventsToKustoIfNeed, and the latch is released at once.
     */
    private void sendGUEHExceptionToKusto(final CoreEventProperties eventProperties, final CountDownLatch countDownLatch) {
        try {
            if (sharedLocalStorage.isKustoEnabled(true)) {
                Logger.e("SdkPlusExceptionHandler","sendGUEHExceptionToKusto. Message: " + eventProperties.getExceptionMessage());
                final HttpManager.NetworkResponse kustoResponse = new HttpManager.NetworkResponse() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        Logger.d("SdkPlusExceptionHandler","sendCrashEventsToKustoIfNeed Exception reported, response: " + response);
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onError(HttpError error) {
                        Logger.e("SdkPlusExceptionHandler","sendCrashEventsToKustoIfNeed Exception not reported, error: " + error);
                        countDownLatch.countDown();
                    }
                };
                if (guehReportingHandler != null) {
                    guehReportingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendEventToKusto(appContext, eventProperties, kustoResponse);
                        }
                    });
                } else {
                    HttpError error = new HttpError("reporting handler not available");
                    kustoResponse.onError(error);
                }

            } else {
                Logger.e("SdkPlusExceptionHandler","sendGUEHExceptionToKusto. cache crash for next session, Message: " + eventProperties.getExceptionMessage());
                JsonObject jsonObjectForKusto = getJsonObjectForKusto(appContext, eventProperties, sharedLocalStorage);
                sharedLocalStorage.addCrashEventThatNeedSendToKusto(String.valueOf(jsonObjectForKusto));
                countDownLatch.countDown();
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendGUEHExceptionToKusto fail [" + e.getMessage() + "]", e);
        }
    }

    /**
     * Reuses the Kusto JSON as the Kibana payload. The JSON is built on the calling thread, and
     * only the network call is posted to the reporting thread.
     */
    private void sendGUEHExceptionToKibana(final Context appContext, final CoreEventProperties properties, final CountDownLatch countDownLatch) {
        try {
            Logger.e("SdkPlusExceptionHandler", "Sending exception to Kibana. Message: " + properties.getExceptionMessage());
            final HttpManager.NetworkResponse kibanaResponse = new HttpManager.NetworkResponse() {
                @Override
                public void onResponse(HttpResponse response) {
                    Logger.d("SdkPlusExceptionHandler","sendGUEHExceptionToKibana Exception reported, response: " + response);
                    countDownLatch.countDown();
                }

                @Override
                public void onError(HttpError error) {
                    Logger.e("SdkPlusExceptionHandler","sendGUEHExceptionToKibana Exception not reported, error: " + error);
                    countDownLatch.countDown();
                }
            };

            if (guehReportingHandler != null) {
                JsonObject jsonObjectForKusto = getJsonObjectForKusto(appContext, properties, sharedLocalStorage);
                // replace the Kusto "time" field with an ISO 8601 "timestamp"
                jsonObjectForKusto.remove("time");
                jsonObjectForKusto.addProperty("timestamp", KibanaUtils.getISO8601currentTime());
                // Converts Gson's JsonObject to an org.json JSONObject through its text form,
                // because that is the type passed to the Kibana handler. A JSONException here is
                // caught below and releases no latch count.
                JSONObject exceptionReportJsonObject = new JSONObject(jsonObjectForKusto.toString());
                guehReportingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sdkPlusNetworkManager.getKibanaHandler().sendGUEHExceptionToKibana(exceptionReportJsonObject, kibanaResponse);
                    }
                });
            } else {
                // With no reporting thread, the failure goes through the callback so the latch is
                // still released.
                HttpError error = new HttpError("reporting handler not available");
                kibanaResponse.onError(error);
            }
        } catch (Exception e) {
            Logger.e(TAG, "sendGUEHExceptionToKibana fail [" + e.getMessage() + "]", e);
        }
    }
}
