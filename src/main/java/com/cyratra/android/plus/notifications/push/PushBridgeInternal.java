/*
 * Wraps BridgeInternalCore's asynchronous manager lookup and passes the result to a callback typed
 * for SDK+'s internal push interface.
 */
package com.cyratra.android.plus.notifications.push;

import com.cyratra.android.plus.core.AbsPushManager;
import com.cyratra.android.plus.core.BridgeInternalCore;
import com.cyratra.android.plus.core.PushManagerCallback;

/**
 * Hands SDK+'s push parts the push manager, once it has started.
 */
public class PushBridgeInternal {

    public static void getPushNotificationManagerAsync(final IPushNotificationsInternal.PushManagerInternalCallback callback) {
        BridgeInternalCore.getPushNotificationManagerAsync(new PushManagerCallback() {
            @Override
            public void onManagerRetrieved(AbsPushManager manager) {
                // This cast assumes the manager implements IPushNotificationsInternal, as
                // TBPushNotificationsManager does; any other AbsPushManager would throw a
                // ClassCastException here.
                callback.onManagerRetrieved((IPushNotificationsInternal) manager);
            }

            @Override
            public void onManagerRetrieveFailed(Throwable throwable) {
                // The failure throwable is passed through unchanged.
                callback.onManagerRetrieveFailed(throwable);
            }
        });
    }
}
