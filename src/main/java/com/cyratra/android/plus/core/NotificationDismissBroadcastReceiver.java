/*
 * Passes every broadcast it receives, unchanged, to PushNotificationsStateHelper, which reads the
 * intent and records the notification's new state.
 */
package com.cyratra.android.plus.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyratra.android.plus.notifications.push.PushNotificationsStateHelper;

/**
 * Takes the dismissals of SDK+'s notifications.
 */
public class NotificationDismissBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so the helper it calls has to return quickly.
        PushNotificationsStateHelper.handleIntent(context, intent);
    }
}
