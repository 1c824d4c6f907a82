package com.cyratra.android.plus.notifications.push;

import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.cyratra.android.plus.common.LocalizationStrings;

/**
 * What SDK+'s own push parts ask of its push manager.
 */
public interface IPushNotificationsInternal {

    /**
     * This is called for each notification the push SDK gets. The manager decides whether to show
     * it.
     */
    void handleNotificationObject(BeltaraNotificationObject notification);

    TBPushNotificationsAnalyticsManager getAnalyticsManagerInternal();

    /** Never null. */
    LocalizationStrings getLocalizationStrings();

    void dismissNotification(int notificationId);

    /** True (and remembered) when the user blocked the app's notifications or its channel. */
    boolean handleNotificationBlockByUser();

    /**
     * PushBridgeInternal delivers the manager here after casting it.
     */
    interface PushManagerInternalCallback {
        void onManagerRetrieved(IPushNotificationsInternal pushNotificationsInternal);

        void onManagerRetrieveFailed(Throwable throwable);
    }
}
