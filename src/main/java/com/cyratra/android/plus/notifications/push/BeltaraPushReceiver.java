/*
 * Receives callbacks from a push SDK. For an incoming notification it fetches the internal push
 * manager asynchronously through PushBridgeInternal and passes the notification object to it; a
 * failed fetch is only logged. The other callbacks write a debug line, some through Logger and
 * some through android.util.Log.
 */
package com.cyratra.android.plus.notifications.push;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.beltara.hoood.push.notifications.BeltaraNotificationReceiver;
import com.cyratra.androidinternal.utils.Logger;

import java.util.ArrayList;

/**
 * Receives callbacks from the Beltara SDK. Only an incoming notification is acted on; every other
 * callback just logs.
 */
public class BeltaraPushReceiver extends BeltaraNotificationReceiver {
    private static final String TAG = BeltaraPushReceiver.class.getSimpleName();

    @Override
    public void beltaraNotificationReceived(final BeltaraNotificationObject beltaraNotificationObject, Context context) {
        Logger.d(TAG, "NotificationReceived() called");
        // The notification object is captured by the anonymous callback and handled only if the
        // manager is retrieved; when retrieval fails the notification is not processed at all.
        PushBridgeInternal.getPushNotificationManagerAsync(new IPushNotificationsInternal.PushManagerInternalCallback() {
            @Override
            public void onManagerRetrieved(IPushNotificationsInternal pushNotificationsInternal) {
                pushNotificationsInternal.handleNotificationObject(beltaraNotificationObject);
            }

            @Override
            public void onManagerRetrieveFailed(Throwable t) {
                Log.e(TAG, "NotificationReceived: onManagerRetrieveFailed: " + t.getMessage(), t);
            }
        });
    }

    @Override
    public void beltaraNewToken(String token, Context context) {
        // The token is only logged here; nothing in this method stores it.
        Logger.d(TAG, "NewToken() called " + token);
    }

    @Override
    public void beltaraNotificationUser(RemoteMessage remoteMessage, Context context) {
        Logger.d(TAG, "NotificationUser() called");
    }

    @Override
    public void beltaraNotificationClick(BeltaraNotificationObject beltaraNotificationObject, Context context) {
        Log.d(TAG, "NotificationClick() called");
    }

    @Override
    public void beltaraNotificationActionButtons(String buttonId, Context context) {
        Log.d(TAG, "NotificationActionButtons() called with: buttonId = [" + buttonId + "]");
    }

    @Override
    public void beltaraNotificationDismissed(Context context) {
        Log.d(TAG, "NotificationDismissed() called");
    }

    @Override
    public void beltaraNotificationMultiMessageReceived(ArrayList<BeltaraNotificationObject> arrayList, Context context) {
        Log.d(TAG, "NotificationMultiMessageReceived() called");
    }

    @Override
    public void beltaraNotificationCustomAction(String customData, Context context) {
        Log.d(TAG, "NotificationCustomAction() called");
    }
}
