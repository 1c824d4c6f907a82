/*
 * Builds and posts the SDK's notifications. Each public render call builds its
 * NotificationCompat.Builder inside a task given to BeltaraThreadPool, because builder() downloads
 * the icon and the picture through the shared image loader. notify() then makes sure the channel
 * exists and posts under the payload's id. Every tap, dismissal and button carries an explicit
 * broadcast intent to BeltaraNotificationActionReceiver with the id and the payload, and each gets
 * its own request code derived from the id. A multi-message is shown one item at a time under its
 * first item's id.
 */
package com.beltara.hoood.push.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.transport.BeltaraThreadPool;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows Beltara notifications on the "Beltara Push" channel, off the calling thread, as their
 * images load: title, description, icon and big picture, and a button per action ("type" yes, no
 * or custom, with "title" and an optional "url"). Taps, dismissals, buttons and a multi-message's
 * "next" go to BeltaraNotificationActionReceiver.
 */
public class BeltaraNotificationRenderer {
    private static final String TAG = BeltaraNotificationRenderer.class.getSimpleName();
    public static final String CHANNEL = "Beltara Push";
    /** The multi-message's notifications, in the bundle that renderMultiMessageNotification takes. */
    public static final String MULTI_MESSAGE_LIST = "beltara_m_m_list";
    private final Context mContext;

    public BeltaraNotificationRenderer(Context context) {
        // The application context is kept because the work runs later, on another thread.
        mContext = context.getApplicationContext();
    }

    /** Notifications are enabled for the app and the "Beltara Push" channel isn't blocked. */
    public static boolean canShowNotifications(Context context) {
        return canShowNotifications(context, CHANNEL);
    }

    /** Notifications are enabled for the app and the channel isn't blocked. */
    public static boolean canShowNotifications(Context context, String channelId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // When notifications are switched off for the whole app, the answer is false whatever the
        // channel's settings are.
        if (!manager.areNotificationsEnabled()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
            // A channel not created yet counts as allowed, since notify() creates it on the first
            // post. Only a channel whose importance the user set to none is blocked.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public void renderNotification(BeltaraNotificationObject notification) {
        // The notification is posted under notificationId, so a payload with the same id replaces
        // the one already shown.
        BeltaraThreadPool.getInstance().add(() -> notify(notification, builder(notification)));
    }

    public void createCustomUserNotification(RemoteViews small, RemoteViews big, BeltaraNotificationObject notification) {
        // This setStyle replaces any big-picture style that builder() set, and the decorated style
        // keeps the system header around the custom views.
        BeltaraThreadPool.getInstance().add(() -> notify(notification, builder(notification)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(small).setCustomBigContentView(big)));
    }

    /**
     * Shows the multi-message's notification at currentIndex, under the id of its first, with a
     * "next" button that shows the one after it.
     */
    public void renderMultiMessageNotification(Bundle extras, int currentIndex) {
        ArrayList<BeltaraNotificationObject> list = extras.getParcelableArrayList(MULTI_MESSAGE_LIST);
        if (list == null || list.isEmpty()) return;
        // The modulo keeps the index in range. For example, with 3 items an index of 2 shows the
        // third item, and the next bundle carries (2 + 1) % 3 = 0, which wraps back to the first.
        BeltaraNotificationObject shown = list.get(currentIndex % list.size());
        // Using the first item's id makes each step replace the notification before it instead of
        // adding a new one.
        int id = notificationId(list.get(0));
        // The bundle is copied, so the caller's bundle is left unchanged.
        Bundle next = new Bundle(extras);
        next.putInt("beltara_m_m_index", (currentIndex + 1) % list.size());
        Intent intent = actionIntent(".BELTARA_NOTIFICATION_ACTION_MULTI_MESSAGE", id, shown).putExtra("beltara_m_m_extras", next);
        // setOnlyAlertOnce keeps each replacement from alerting again; for index 2 of 3 the button
        // reads "3/3 ›".
        BeltaraThreadPool.getInstance().add(() -> notify(id, builder(shown).setOnlyAlertOnce(true)
                .addAction(0, (currentIndex + 1) + "/" + list.size() + " \u203A", pendingIntent(intent, id * 31 + 9))));
    }

    private void notify(BeltaraNotificationObject notification, NotificationCompat.Builder builder) {
        notify(notificationId(notification), builder);
    }

    private void notify(int id, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves the user's settings for it as they
            // are, so this can run before every post.
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        }
        try {
            // A SecurityException while posting is logged, and that notification is not shown.
            NotificationManagerCompat.from(mContext).notify(id, builder.build());
        } catch (SecurityException exception) {
            BeltaraLogUtils.w(TAG, "notify(): " + exception);
        }
    }

    private NotificationCompat.Builder builder(BeltaraNotificationObject notification) {
        int id = notificationId(notification);
        // Request codes per id are id * 31 for the tap, + 1 for the dismissal, + 2 to + 4 for the
        // buttons and + 9 for the multi-message button. For example, id 7 gives 217, 218, 219 to
        // 221 and 226. Because the steps are 31 apart, the codes of neighbouring ids don't meet.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent(actionIntent(".BELTARA_NOTIFICATION_ACTION_CLICK", id, notification), id * 31))
                .setDeleteIntent(pendingIntent(actionIntent(".BELTARA_NOTIFICATION_ACTION_DELETE", id, notification), id * 31 + 1));
        Bitmap icon = image(notification.getIcon());
        if (icon != null) builder.setLargeIcon(icon);
        Bitmap picture = image(notification.getImage());
        if (picture != null) builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
        JSONArray actions = actions(notification.getActions());
        // Only the first 3 actions become buttons; a missing or unreadable list gives no buttons.
        for (int i = 0; actions != null && i < actions.length() && i < 3; i++) {
            JSONObject action = actions.optJSONObject(i);
            if (action == null) continue;
            // Locale.ROOT makes the upper-casing the same on every device, so "yes" always becomes
            // the YES suffix.
            String type = action.optString("type").toUpperCase(Locale.ROOT);
            Intent intent = actionIntent(".BELTARA_NOTIFICATION_BUTTON_ACTION_" + type, id, notification)
                    .putExtra("actions", action.toString()).putExtra("url", action.optString("url"));
            builder.addAction(0, action.optString("title"), pendingIntent(intent, id * 31 + 2 + i));
        }
        return builder;
    }

    private static JSONArray actions(String json) {
        try {
            // An empty actions string means no buttons; text that isn't an array is logged and
            // also gives no buttons.
            return json.isEmpty() ? null : new JSONArray(json);
        } catch (JSONException exception) {
            BeltaraLogUtils.w(TAG, "actions(): not an array [" + json + "]");
            return null;
        }
    }

    private Bitmap image(String url) {
        if (url == null || url.isEmpty()) return null;
        // A size of 0 x 0 asks the loader for the image unscaled; a failed download gives null,
        // and that part of the notification is left out.
        return BeltaraHoood.getInstance().getLruImageLoader().getAdBitmapFromUrl(url, 0, 0);
    }

    private Intent actionIntent(String action, int id, BeltaraNotificationObject notification) {
        // The action name starts with what BeltaraUtils.getPackage returns, and setClass makes the
        // intent explicit so it goes only to the SDK's receiver.
        return new Intent(BeltaraUtils.getPackage(mContext) + action)
                .setClass(mContext, BeltaraNotificationActionReceiver.class)
                .putExtra(".BELTARA_NOTIFICATION_ID", id)
                .putExtra("beltara_object", notification);
    }

    private PendingIntent pendingIntent(Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT puts the newest extras into an existing pending intent with the same
        // request code and intent. FLAG_IMMUTABLE declares it unchangeable; API 31 and later
        // require a pending intent to declare whether it is mutable.
        return PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The payload's id, or one made from its text. */
    public static int notificationId(BeltaraNotificationObject notification) {
        // A payload id of 0 counts as none, and then the hash of the payload's text is used, so
        // the same text always maps to the same id.
        return notification.getNotificationId() != 0 ? notification.getNotificationId() : notification.getObject().hashCode();
    }
}
