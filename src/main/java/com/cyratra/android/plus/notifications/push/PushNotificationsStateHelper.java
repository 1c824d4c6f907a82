/*
 * Handles the intents fired by breaking-news notification taps and dismissals. handleIntent
 * fetches the push manager asynchronously, then handleRequest switches on the request-code extra
 * that TBPushNotificationRenderer wrote into the intent. A dismissal sends an analytics event, and
 * a tap goes to handlePushBreakingItemClick. When the network is up, a tap closes the notification
 * shade on older Android, fires a GET to the content's tracking URL on a small background pool,
 * sends a tap event and cancels the notification by its content id.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.cyratra.android.plus.common.ConditionCheckUtil;
import com.cyratra.android.plus.notifications.push.models.BreakingNotificationContent;
import com.cyratra.androidinternal.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushNotificationsStateHelper {
    private static final String TAG = PushNotificationsStateHelper.class.getSimpleName();
    /**
     * Must hold the same string the renderer uses when it puts the request code into the click and
     * dismiss intents, or every intent falls into the default branch of handleRequest.
     */
    private static final String INTENT_KEY_REQUEST_CODE = "intent_key_request_code";
    private static final long NOTIFICATION_CLICK_DELAY = 3000;

    /**
     * Two threads, so at most two click-tracking requests run at once and later ones wait in the
     * queue; being static, the pool is shared by every call.
     */
    private static final ExecutorService httpExecutor = Executors.newFixedThreadPool(2); // Dedicated thread pool for click tracking requests
    /**
     * Set to the current wall-clock time at the end of each tap that passes the network check,
     * even when the content extra is missing.
     */
    private static long lastNotificationClickTime;

    /**
     * Does nothing for a null intent or one without extras. The manager arrives through a
     * callback, so the request is handled after this method has returned.
     */
    public static void handleIntent(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            PushBridgeInternal.getPushNotificationManagerAsync(new IPushNotificationsInternal.PushManagerInternalCallback() {
                @Override
                public void onManagerRetrieved(IPushNotificationsInternal tbPushNotificationsManager) {
                    PushNotificationsStateHelper.handleRequest(context, intent, tbPushNotificationsManager, tbPushNotificationsManager.getAnalyticsManagerInternal());
                }

                @Override
                public void onManagerRetrieveFailed(Throwable exception) {
                    // On failure the event is only logged; the tap or dismissal is not retried.
                    Logger.e(TAG, "onReceive: failed to handle request : getPushNotificationManagerAsync failed : " + exception.getMessage());
                }
            });
        }
    }

    public static void handleRequest(Context context, Intent intent, IPushNotificationsInternal tbPushNotificationsManager, TBPushNotificationsAnalyticsManager tbPushNotificationsAnalyticsManager) {
        // -1 is the default when the extra is missing; it matches neither case, so such an intent
        // is logged as illegal. A dismiss intent carries 4100 and a tap 5300.
        final int requestCode = intent.getIntExtra(INTENT_KEY_REQUEST_CODE, -1);
        switch (requestCode) {
            case TBPushNotificationRenderer.PUSH_BREAKING_REQUEST_CODE_DISMISSED:
                BreakingNotificationContent breakingNotificationContentDismissed = intent.getParcelableExtra(TBPushNotificationRenderer.NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT);
                if (breakingNotificationContentDismissed != null) {
                    tbPushNotificationsAnalyticsManager.sendPushBreakingDismissedEvent(breakingNotificationContentDismissed);
                }
                Log.d(TAG, "onReceive: push notification dismissed");
                break;
            case TBPushNotificationRenderer.PUSH_BREAKING_REQUEST_CODE_DEFAULT_NOTIFICATION_CLICK:
                Log.d(TAG, "onReceive: push notification clicked");
                handlePushBreakingItemClick(context, intent, tbPushNotificationsManager, tbPushNotificationsAnalyticsManager);
                break;
            default:
                Log.e(TAG, "onReceive: Illegal request code: " + requestCode);
                break;
        }
    }

    /**
     * Order matters: with no network it shows the localized toast and returns at once, so the
     * shade stays open, nothing is tracked and the notification is not cancelled. The cancel uses
     * the content id, the same id the renderer posted it under.
     */
    public static void handlePushBreakingItemClick(Context context, Intent intent, IPushNotificationsInternal tbPushNotificationsManager, TBPushNotificationsAnalyticsManager tbPushNotificationsAnalyticsManager) {
        Log.v(TAG, "onReceive: push item clicked");
        if (!ConditionCheckUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, tbPushNotificationsManager.getLocalizationStrings().getNoNetworkConnection(), Toast.LENGTH_LONG).show();
            return;
        }
        collapseStatusBar(context);
        BreakingNotificationContent notificationContent = intent.getParcelableExtra(TBPushNotificationRenderer.NOTIFICATION_INTENT_EXTRA_KEY_PUSH_CONTENT);
        if (notificationContent != null) {
                // notifyClick only queues the request, so the analytics event and dismissal below
                // do not wait on the network.
                notifyClick(notificationContent.getUrl());
                tbPushNotificationsAnalyticsManager.sendTapPushBreakingEvent(notificationContent);
                tbPushNotificationsManager.dismissNotification(notificationContent.getId());
            } else {
                Log.e(TAG, "Notification click content is null");
            }
            lastNotificationClickTime = System.currentTimeMillis();
    }

    public static void collapseStatusBar(Context context) {
        Log.d(TAG, "collapseStatusBar: ");
        // If Android 12 or above:  Does nothing
        // Otherwise: closes notifications panel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
        }
    }

    private static void notifyClick(String notifyUrl) {
        // A null URL, or one that is empty after trimming spaces, skips the request entirely.
        if (notifyUrl == null || notifyUrl.trim().isEmpty()) {
            Log.d(TAG, "notifyClick: URL is null or empty");
            return;
        }

        // Runs on httpExecutor, so the caller returns before the request is made; the outcome only
        // reaches the log.
        httpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(notifyUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Five-second limits for connecting and for reading keep a stalled server from
                    // holding a pool thread for long.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    // getResponseCode sends the request and waits for the status line; the
                    // response body is not read.
                    int responseCode = connection.getResponseCode();
                    Log.d(TAG, "URL triggered: " + notifyUrl + ", response code: " + responseCode);
                } catch (Exception e) {
                    Log.e(TAG, "Error triggering URL: " + notifyUrl + ", " + e.getMessage());
                } finally {
                    // connection stays null when building the URL or opening the connection
                    // throws, hence the check before disconnecting.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
