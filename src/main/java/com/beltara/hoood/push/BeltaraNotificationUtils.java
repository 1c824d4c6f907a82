package com.beltara.hoood.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.beltara.hoood.BeltaraHoood;

/**
 * Asks the user for the notification permission through BeltaraPermissionActivity and tells the
 * callback the answer. When notifications are allowed already, the answer is yes at once; after a
 * refusal that the system won't ask again, the app's notification settings open when the caller
 * allows it.
 */
public class BeltaraNotificationUtils implements BeltaraPermissionActivity.ResultCallback {
    private final BeltaraHoood.PromptForPushNotificationPermissionCallback mCallback;

    private BeltaraNotificationUtils(BeltaraHoood.PromptForPushNotificationPermissionCallback callback) {
        mCallback = callback;
    }

    public static BeltaraNotificationUtils getInstance(BeltaraHoood.PromptForPushNotificationPermissionCallback callback) {
        // A new instance on each call, so each prompt answers its own callback.
        return new BeltaraNotificationUtils(callback);
    }

    public void askForPermission(boolean fallbackToSettings) {
        Context context = BeltaraHoood.getInstance().getContext();
        // On Android 13 and later, both the app's notification switch and the runtime permission
        // must hold. Below 13 there is no such permission, so the switch alone decides.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)) {
            mCallback.notificationsPermission(true);
            return;
        }
        // The callback is answered later, through permissionAccepted() or permissionRejected().
        BeltaraPermissionActivity.showPermissionPrompt(fallbackToSettings, this);
    }

    @Override
    public void permissionAccepted() {
        mCallback.notificationsPermission(true);
    }

    @Override
    public void permissionRejected(boolean showAppSettings) {
        if (showAppSettings) {
            Context context = BeltaraHoood.getInstance().getContext();
            // NEW_TASK because the context need not be an activity.
            context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The answer is false even when settings open, since the choice made there isn't seen.
        mCallback.notificationsPermission(false);
    }
}
