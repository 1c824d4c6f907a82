package com.cyratra.android.plus.core;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.cyratra.androidinternal.utils.Logger;

import java.util.Map;

/**
 * Public push entry points; static helpers pass calls to the internal push manager.
 */
public abstract class TBLPushManager implements IFeatureModule {
    private static final String TAG = TBLPushManager.class.getSimpleName();

    public static void handleTaboolaPush(final RemoteMessage remoteMessage) {
        Logger.d(TAG, "handleTaboolaPush() called");
        // The manager is fetched asynchronously; on failure the message is only logged and not
        // handled.
        BridgeInternalCore.getPushNotificationManagerAsync(new PushManagerCallback() {
            @Override
            public void onManagerRetrieved(AbsPushManager manager) {
                manager.handleTaboolaPushInternal(remoteMessage);
            }

            @Override
            public void onManagerRetrieveFailed(Throwable throwable) {
                Logger.e(TAG, throwable.toString(), throwable);
            }
        });
    }

    public static void onNewFirebaseToken(String token) {
        Logger.d(TAG, "onNewFirebaseToken() called with: token = [" + token + "]");
        // Synchronous path; it needs the core provider and push manager to exist already.
        TaboolaSdkPlus.getCoreProvider().getPushNotificationsManager().onNewFirebaseTokenInternal(token);
    }

    /**
     * This method can be called directly with 'push notification' RemoteMessage
     * to check if the received message is a Taboola Push notification or not.
     *
     * @param message - the 'push notification' RemoteMessage
     * @return true if the RemoteMessage is a Taboola Push notification,
     * else false.
     */
    public static boolean isTaboolaMessage(RemoteMessage message) {
        // Null or data-less messages count as non-Taboola without asking the push library.
        if (message != null && !message.getData().isEmpty()) {
            BeltaraHoood beltaraHoood = BeltaraHoood.getInstance();
            return beltaraHoood.isBeltaraMessage(message);
        }
        return false;
    }

    public abstract TBLPushManager setNotificationAppIconId(int drawableRes);

    public abstract TBLPushManager setNotificationAppNameLabel(String appNameLabel);

    public abstract void sendUserTrackingData(Map<String, Object> trackingData);

    public abstract void removeUserTrackingDataKey(String key);


}
