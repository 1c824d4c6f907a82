package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for FCM's service base class (not served by the registry): an app extends it and
 * declares it for com.google.firebase.MESSAGING_EVENT; Android calls onMessageReceived for each
 * message and onNewToken when the token changes.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
