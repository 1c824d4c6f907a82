package com.cyratra.android.plus.core;

/**
 * Hears of the push manager, once SDK+ has it.
 */
public interface PushManagerCallback {
    /**
     * PushBridgeInternal casts this manager to IPushNotificationsInternal.
     */
    void onManagerRetrieved(AbsPushManager manager);

    void onManagerRetrieveFailed(Throwable throwable);
}
