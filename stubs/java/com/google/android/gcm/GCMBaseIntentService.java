/*
 * Passes each intent to the registration, error, unregistration or message callback, then releases
 * the receiver's wake lock; unlike the real GCM client, it ignores the sender ids passed to its
 * constructor.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Stand-in for the old GCM client's intent service: it turns the intents that the app's receiver
 * hands on into the callbacks (registration, unregistration, error, message) and then releases
 * the receiver's wake lock.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
                String regId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                if (regId != null) {
                    GCMRegistrar.setRegistrationId(this, regId);
                    onRegistered(this, regId);
                } else if (error != null) {
                    onError(this, error);
                } else {
                    String oldId = GCMRegistrar.getRegistrationId(this);
                    GCMRegistrar.setRegistrationId(this, "");
                    onUnregistered(this, oldId);
                }
            } else {
                onMessage(this, intent);
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
