package com.beltara.hoood.push;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.beltara.hoood.push.notifications.BeltaraNotificationRenderer;
import com.beltara.hoood.util.BeltaraLogUtils;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Beltara message: the JSON text of the data field "notification", or a pulled message,
 * with the keys
 * <ul>
 * <li>"n": a notification (title, description, image, icon, url, actions, click_trackers,
 * imp_trackers, tag, silent, id, scheduled, task_id, repeat_on_click), shown and told to the
 * app's receiver;</li>
 * <li>"a": a multi-message, an array of such notifications shown one at a time;</li>
 * <li>"c": a custom action, handed to the app's receiver;</li>
 * <li>"e": the custom data that goes with the notifications.</li>
 * </ul>
 * Each notification's impression trackers fire as it arrives. A message that isn't Beltara's goes
 * to the app's receiver as it came.
 */
public class BeltaraNotificationParser {
    private static final String TAG = BeltaraNotificationParser.class.getSimpleName();
    private final Context mContext;

    public BeltaraNotificationParser(Context context) {
        mContext = context;
    }

    public void parseRemoteMessage(RemoteMessage remoteMessage) {
        try {
            // A message that isn't Beltara's goes on untouched.
            if (!BeltaraUtils.isBeltaraMessage(remoteMessage)) {
                BeltaraUtils.sendCustomMessageReceived(mContext, remoteMessage);
                return;
            }
            // Any failure here, such as a missing or malformed field, is logged and reported as a
            // crash rather than thrown.
            parseMultiMessage(new JSONObject(remoteMessage.getData().get("notification")), "");
        } catch (Exception exception) {
            BeltaraLogUtils.e(TAG, "parseRemoteMessage()", exception);
            BeltaraRequest.getInstance().postCrash(exception.toString(), "parseRemoteMessage()");
        }
    }

    /**
     * @param referral the url that the message was pulled from when a click asked for it, else ""
     */
    public void parseMultiMessage(JSONObject json, String referral) throws JSONException {
        BeltaraLogUtils.d(TAG, "parseMultiMessage() referral = [" + referral + "], json = [" + json + "]");
        // "" when there is no "e". Every notification in the message gets the same custom data.
        String customData = json.optString("e");
        // The custom action is handled first, then "n", then "a". One message may carry all three.
        if (json.has("c")) {
            BeltaraUtils.sendBeltaraCustomAction(mContext, json.getString("c"));
        }
        if (json.has("n")) {
            BeltaraNotificationObject notification = parseNotification(json.getJSONObject("n"), customData);
            // The receiver hears of the notification even when it is silent or the app draws its
            // own layout.
            BeltaraUtils.sendBeltaraMessageReceived(mContext, notification);
            // With a custom layout the SDK shows nothing, and showing it is left to the app.
            if (!notification.isSilent() && !isCustomLayout()) {
                new BeltaraNotificationRenderer(mContext).renderNotification(notification);
            }
        }
        if (json.has("a")) {
            JSONArray messages = json.getJSONArray("a");
            ArrayList<BeltaraNotificationObject> notifications = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++) {
                // A bad entry throws and drops the whole multi-message. The impression trackers of
                // the entries before it have fired already.
                notifications.add(parseNotification(messages.getJSONObject(i), customData));
            }
            BeltaraUtils.sendBeltaraMultiMessageReceived(mContext, notifications);
            // An empty "a" still reaches the receiver but shows nothing.
            if (!notifications.isEmpty() && !isCustomLayout()) {
                Bundle extras = new Bundle();
                extras.putParcelableArrayList(BeltaraNotificationRenderer.MULTI_MESSAGE_LIST, notifications);
                new BeltaraNotificationRenderer(mContext).renderMultiMessageNotification(extras, 0);
            }
        }
    }

    private static boolean isCustomLayout() {
        BeltaraHoood.Builder.NotificationBuilder builder = BeltaraHoood.getBuilder().getNotificationBuilder();
        // Without a notification builder the SDK's own layout is used.
        return builder != null && builder.isCustomLayout();
    }

    private BeltaraNotificationObject parseNotification(JSONObject json, String customData) {
        BeltaraNotificationObject notification = new BeltaraNotificationObject();
        // The raw text is kept. notificationId() hashes it when "id" is 0 or absent.
        notification.setObject(json.toString());
        notification.setTitle(json.optString("title"));
        notification.setDescription(json.optString("description"));
        notification.setImage(json.optString("image"));
        notification.setIcon(json.optString("icon"));
        notification.setUrl(json.optString("url"));
        JSONArray actions = json.optJSONArray("actions");
        notification.setActions(actions == null ? "" : actions.toString());
        notification.setClickTrackerArray(BeltaraUtils.jsonStrings(json.optJSONArray("click_trackers")));
        notification.setImpTrackerArray(BeltaraUtils.jsonStrings(json.optJSONArray("imp_trackers")));
        notification.setTag(json.optString("tag"));
        // An absent "silent" reads as 0.
        notification.setSilent(json.optInt("silent"));
        notification.setNotificationId(json.optInt("id"));
        notification.setScheduled(json.optInt("scheduled"));
        notification.setTaskId(json.optString("task_id"));
        notification.setRepeatOnClick(json.optString("repeat_on_click"));
        notification.setCustomData(customData);
        // Trackers fire on parsing, once per arrival and before rendering, even for silent
        // notifications.
        for (String tracker : notification.getImpTrackerArray()) {
            BeltaraRequest.getInstance().getTracker(tracker, null);
        }
        return notification;
    }
}
