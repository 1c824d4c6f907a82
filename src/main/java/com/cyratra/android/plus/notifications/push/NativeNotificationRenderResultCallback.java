package com.cyratra.android.plus.notifications.push;

/**
 * Hears whether a native notification was shown.
 */
interface NativeNotificationRenderResultCallback {
    /**
     * TBPushNotificationsManager sends a failed result as a PushBrkngFld event.
     */
    void notificationRenderResultCallback(TBPushNotificationRenderer.RenderResult renderResult);
}
