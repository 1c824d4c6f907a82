package com.cyratra.android.plus.core;

/**
 * Hands the push manager to the parts of SDK+ that need it, once SDK+ has started it.
 */
public class BridgeInternalCore {

    /**
     * The callback runs at once on the calling thread. Without a started manager it fails
     * immediately, without waiting.
     */
    public static void getPushNotificationManagerAsync(PushManagerCallback callback) {
        ICoreProvider coreProvider = TaboolaSdkPlus.getCoreProvider();
        if (coreProvider != null && coreProvider.getPushNotificationsManager() != null) {
            callback.onManagerRetrieved(coreProvider.getPushNotificationsManager());
        } else {
            callback.onManagerRetrieveFailed(new IllegalStateException("SDK+ push notifications are not started"));
        }
    }
}
