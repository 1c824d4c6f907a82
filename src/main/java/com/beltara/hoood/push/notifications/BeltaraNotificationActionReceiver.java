package com.beltara.hoood.push.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltara.hoood.util.BeltaraUtils;

/**
 * Takes the taps, dismissals and button presses of the SDK's notifications and has BeltaraUtils
 * act on them.
 */
public class BeltaraNotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Click, delete, button and multi-message "next" intents all come here, told apart by
        // their action.
        BeltaraUtils.parseNotificationActionIntent(context, intent);
    }
}
