package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (not served by the registry; FCM, a server that commands
 * devices, is not rebuilt). It makes the device's registration token once and hands it back as a
 * completed Task of the real Task API. Messages reach an app the way Android delivers them: a
 * caller (a test, the start) calls the app's FirebaseMessagingService.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString().replace("-", "") + ":APA91b";

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
