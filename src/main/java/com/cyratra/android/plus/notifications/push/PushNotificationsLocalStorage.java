/*
 * Stores push-notification values under fixed keys in one preferences file through the
 * AbstractLocalStorage put, get and remove helpers. The values are the notification icon id, the
 * app name label and the Firebase token, and each key has its own setter and getter.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;

import com.cyratra.android.plus.common.AbstractLocalStorage;

public class PushNotificationsLocalStorage extends AbstractLocalStorage {

    public static final String PUSH_NOTIFICATIONS_LOCAL_STORAGE_SCHEMA_VERSION = "push_notifications_storage_schema_version";
    public static final String PUSH_NOTIFICATIONS_SHARED_PREFS_FILE_NAME = "push_notifications_local_storage";

    private static final String SHARED_PREFS_KEY_TB_ICON_ID = "push_notifications_notification_icon_id";
    private static final String SHARED_PREFS_KEY_APPLICATION_NAME = "push_notifications_application_name";
    private static final String SHARED_PREFS_KEY_FIREBASE_TOKEN = "push_notifications_firebase_token";

    PushNotificationsLocalStorage(Context context) {
        // The package-visible constructor always uses the fixed file name, so every instance
        // shares one file.
        this(context, PUSH_NOTIFICATIONS_SHARED_PREFS_FILE_NAME);
    }

    private PushNotificationsLocalStorage(Context context, String prefsFileName) {
        super(context, prefsFileName);
    }

    public void setNotificationAppIconId(int notificationAppIconId) {
        putInt(SHARED_PREFS_KEY_TB_ICON_ID, notificationAppIconId);
    }

    public int getNotificationAppIconId() {
        return getInt(SHARED_PREFS_KEY_TB_ICON_ID);
    }

    /**
     * Removes only the icon id; the name label and token stay stored.
     */
    public void removeNotificationIcon() {
        removeKey(SHARED_PREFS_KEY_TB_ICON_ID);
    }

    public void setNotificationAppNameLabel(String label) {
        putString(SHARED_PREFS_KEY_APPLICATION_NAME, label);
    }

    public String getNotificationAppNameLabel() {
        return getString(SHARED_PREFS_KEY_APPLICATION_NAME);
    }

    /**
     * The token methods are package-private, unlike the icon and label accessors.
     */
    void setFirebaseToken(String tokenString) {
        putString(SHARED_PREFS_KEY_FIREBASE_TOKEN, tokenString);
    }

    String getFirebaseToken() {
        return getString(SHARED_PREFS_KEY_FIREBASE_TOKEN);
    }
}
