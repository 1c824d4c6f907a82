/*
 * Each call re-reads PushNotificationsLocalStorage, so values set by the app after init apply to
 * the next notification built.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.text.TextUtils;

import com.cyratra.android.plus.common.SharedNotificationUtil;

/**
 * The app's icon and name in its notifications: what the app set, else the config's label, else
 * the app's own.
 */
class PushNotificationsUtil {
    private final Context appContext;
    private final PushNotificationsLocalStorage localStorage;

    PushNotificationsUtil(Context appContext, PushNotificationsLocalStorage localStorage) {
        this.appContext = appContext;
        this.localStorage = localStorage;
    }

    int getNotificationAppIconId() {
        int iconId = localStorage.getNotificationAppIconId();
        // A stored 0 means no icon was set, since Android never assigns 0 as a resource id. In
        // that case the icon from the application's manifest is used.
        return iconId != 0 ? iconId : appContext.getApplicationInfo().icon;
    }

    String getNotificationAppNameLabel(PushNotificationsConfig.PushNotificationsLayout layout) {
        String label = localStorage.getNotificationAppNameLabel();
        // A null or empty stored label falls back to the layout's label, and a null layout skips
        // that step.
        if (TextUtils.isEmpty(label) && layout != null) {
            label = layout.getApplicationNameLabel();
        }
        // For example, with no stored label and the layout label "", the installed application's
        // name is returned.
        return TextUtils.isEmpty(label) ? SharedNotificationUtil.getCurrentApplicationName(appContext) : label;
    }
}
