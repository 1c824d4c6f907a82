package com.cyratra.android.plus.notifications.push;

import android.app.Notification;

/**
 * Hears whether a native notification could be built (its picture loads first).
 */
interface NativeNotificationBuiltCallback {
    void nativeNotificationWasBuiltSuccessfully(Notification nativeNotification);

    /**
     * This gets the failure, such as the picture not loading.
     */
    void nativeNotificationBuiltFailed(Exception exception);
}
