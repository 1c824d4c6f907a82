package com.beltara.hoood.push.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;

/**
 * <p>
 * Broadcast receiver that handles the Beltara notification events
 * </p>
 */
public abstract class BeltaraNotificationReceiver extends BroadcastReceiver {

    /**
     * Log tag used for this receiver's messages.
     */
    private static final String TAG = "BeltaraNotificationReceiver";

    @Override
    /**
     * Used to manage the notification interactions.
     */
    public void onReceive(Context context, Intent intent) {
        // BeltaraUtils.notification returns the action to dispatch on; null means it could not be
        // found, and the intent is dropped.
        String notificationAction = BeltaraUtils.notification(context, intent);
        if (notificationAction == null) {
            BeltaraLogUtils.e(TAG, "Intent action not defined");
            return;
        }

        BeltaraLogUtils.d(TAG, String.format("Received intent with action %s", notificationAction));

        BeltaraNotificationObject beltaraNotificationObject;

        // The action strings start with a dot, so the action must already be in this suffix form.
        // Any unknown action is only logged as a warning.
        switch (notificationAction) {
            case ".BELTARA_NOTIFICATION_RECEIVED":
                // The extra may be missing, in which case the subclass receives null.
                beltaraNotificationObject = intent.getParcelableExtra("beltara_object");

                beltaraNotificationReceived(beltaraNotificationObject, context);
                break;
            case ".BELTARA_NOTIFICATION_CLICK":
                beltaraNotificationObject = intent.getParcelableExtra("beltara_object");

                beltaraNotificationClick(beltaraNotificationObject, context);
                break;
            case ".BELTARA_NOTIFICATION_DISMISSED":
                // Dismissal carries no payload, only the context.
                beltaraNotificationDismissed(context);
                break;
            case ".BELTARA_NOTIFICATION_ACTION_BUTTONS":
                // The id of the pressed button is passed as is and may be null if the extra is
                // absent.
                String actionId = intent.getStringExtra("beltara_action_buttons");
                beltaraNotificationActionButtons(actionId, context);
                break;
            case ".BELTARA_NOTIFICATION_TOKEN":
                // The new token may be null if the extra is absent.
                String token = intent.getStringExtra("token");
                beltaraNewToken(token, context);
                break;
            case ".BELTARA_NOTIFICATION_CUSTOM_ACTION":
                String customData = intent.getStringExtra("beltara_custom_action");
                beltaraNotificationCustomAction(customData, context);
                break;
            case ".BELTARA_NOTIFICATION_USER":
                // The FCM RemoteMessage is forwarded without changes for notifications that are
                // not from Beltara.
                RemoteMessage remoteMessage = intent.getParcelableExtra("beltara_user_notification_object");
                beltaraNotificationUser(remoteMessage, context);
                break;
            case ".BELTARA_NOTIFICATION_MULTI_MESSAGE_RECEIVED":
                // The list may be null when the extra is absent.
                ArrayList<BeltaraNotificationObject> arrayList = intent.getParcelableArrayListExtra("beltara_m_m_extras");

                beltaraNotificationMultiMessageReceived(arrayList, context);
                break;
            default:
                BeltaraLogUtils.w(TAG, String.format("Ignoring intent with unsupported action %s", notificationAction));
        }

    }

    /**
     * Used to manage user notifications.
     *
     * @param message Custom notification send
     * @param context Context used
     */
    public abstract void beltaraNotificationUser(RemoteMessage message, Context context);

    /**
     * Used to manage if a token change has been announced.
     *
     * @param token   New token announce
     * @param context Notification context
     */
    public abstract void beltaraNewToken(String token, Context context);

    /**
     * Used to manage custom actions within the notifications.
     *
     * @param customData Notification custom data
     * @param context    Notification context
     */
    public abstract void beltaraNotificationCustomAction(String customData, Context context);

    /**
     * Used to manage the event when a notification button is being pressed.
     *
     * @param buttonId Notification button id
     * @param context  Notification to context
     */
    public abstract void beltaraNotificationActionButtons(String buttonId, Context context);

    /**
     * Used to manage the event when the notification was dismissed
     *
     * @param context Notification to context.
     */
    public abstract void beltaraNotificationDismissed(Context context);

    /**
     * Method for managing the press event of the notification.
     *
     * @param beltaraNotificationObject Object of the notification that are being pressed
     * @param context                  Notification to context
     */
    public abstract void beltaraNotificationClick(BeltaraNotificationObject beltaraNotificationObject, Context context);

    /**
     * Used to manage the event every time a notification is received by the device.
     *
     * @param beltaraNotificationObject Notification object
     * @param context                  Notification context
     */
    public abstract void beltaraNotificationReceived(BeltaraNotificationObject beltaraNotificationObject, Context context);

    /**
     * Used to manage multi-notifications in a bundle.
     *
     * @param arrayList Received notification objects
     * @param context   Notification context
     */
    public abstract void beltaraNotificationMultiMessageReceived(ArrayList<BeltaraNotificationObject> arrayList, Context context);

}
