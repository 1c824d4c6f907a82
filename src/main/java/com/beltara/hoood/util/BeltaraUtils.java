package com.beltara.hoood.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.BeltaraRequest;
import com.beltara.hoood.push.BeltaraNotificationParser;
import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.beltara.hoood.push.notifications.BeltaraNotificationRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>BeltaraUtils</h1>
 * BeltaraUtils is a collection of functions that are used in the SDK.
 * <br><br>
 */
public class BeltaraUtils {

    private static final String TAG = BeltaraUtils.class.getSimpleName();

    /**
     * Returns an instance of the app package name.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static String getAppPackageName(Context context) {
        return context != null ? context.getPackageName() : "";
    }

    /**
     * Returns an instance of the app version.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an instance of the key that shared between app and Hoood.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param tag
     *         the tag for this function.
     */
    public static String getKey(Context context, String tag) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // metaData is null when the manifest has no meta-data, and the resulting
            // NullPointerException is caught below, so the caller gets an empty string.
            String keyName = bundle.getString(tag);

            // A missing entry is turned into NameNotFoundException so that it shares the same
            // empty-string return as a lookup failure.
            if (keyName == null) {
                throw new PackageManager.NameNotFoundException("No key provided.");
            }

            return keyName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the specified name of the receiver.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getNotificationReceiver(Context context) {
        BeltaraLogUtils.d(TAG, "getNotificationReceiver() called.");

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // The receiver named in the manifest meta-data is the only target of every broadcast
            // in this class. An empty return stops each send method from broadcasting.
            String myReceiver = bundle.getString("com.beltara.BeltaraReceiver");
            if (myReceiver == null) {
                BeltaraLogUtils.e(TAG, "No receiver provided.");
                return "";
            }
            BeltaraLogUtils.d(TAG, "getNotificationReceiver() returned: " + myReceiver);

            return myReceiver;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Failures are reported as crashes as well as logged, and the caller still receives an
            // empty string.
            BeltaraRequest.getInstance().postCrash(e.toString(), "getNotificationReceiver()");
        } catch (Exception e) {
            e.printStackTrace();
            BeltaraRequest.getInstance().postCrash(e.toString(), "getNotificationReceiver()");
        }

        return "";
    }

    /**
     * Returns the specified name of the Package from the Manifest.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static String getPackage(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // This reads the same manifest meta-data entry as getNotificationReceiver, so every
            // broadcast action string is built from the receiver's package.
            String myReceiver = bundle.getString("com.beltara.BeltaraReceiver");

            if (myReceiver == null) {
                BeltaraLogUtils.e(TAG, "No receiver provided.");
                return "";
            }

            BeltaraLogUtils.d(TAG, "getPackage() Receiver: " + myReceiver);

            // The package is the receiver's class name up to the last dot, so "a.b.MyReceiver"
            // gives "a.b"; a name with no dot makes lastIndexOf return -1, substring throws, and
            // the catch below returns an empty string.
            return myReceiver.substring(0, myReceiver.lastIndexOf("."));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BeltaraRequest.getInstance().postCrash(e.toString(), "getPackage()");
        } catch (Exception e) {
            e.printStackTrace();
            BeltaraRequest.getInstance().postCrash(e.toString(), "getPackage()");
        }

        return "";
    }

    /**
     * Sends an broadcast notification clicked.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param beltaraObj
     *         the notificationObject to post in the intent.
     */
    private static void sendNotificationClicked(Context context, BeltaraNotificationObject beltaraObj) {
        BeltaraLogUtils.d(TAG, "sendNotificationClicked() called with: context = [" + context + "], object = [" + beltaraObj + "]");
        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            // The component is set explicitly, so only the app's declared receiver gets the
            // broadcast. When no receiver is declared, nothing is sent.
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationClick(context));
                intent.putExtra("beltara_object", beltaraObj);

                BeltaraLogUtils.i(TAG, "sendNotificationClicked: [" + myReceiver + "]");

                intent.setComponent(new ComponentName(context, myReceiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends an broadcast notification dismissed.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static void sendNotificationDismissed(Context context) {
        BeltaraLogUtils.d(TAG, "sendNotificationDismissed() called with: context = [" + context + "]");
        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationDismissed(context));

                BeltaraLogUtils.i(TAG, "sendNotificationDismissed: [" + myReceiver + "]");

                intent.setComponent(new ComponentName(context, myReceiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends an broadcast token refresh event.
     * <br><br>
     *
     * @param token
     *         the string token for this function.
     */
    public static void sendEventTokenRefresh(String token) {
        BeltaraLogUtils.d(TAG, "sendEventTokenRefresh() called with: context = " +
                "[" + BeltaraHoood.getInstance().getContext() + "], token = [" + token + "]");

        Context context = BeltaraHoood.getInstance().getContext();

        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getTokenRefresh(context));
                intent.putExtra("token", token);
                intent.setComponent(new ComponentName(context, myReceiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends an broadcast notification received.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param beltaraObj
     *         the notificationObject to post in the intent.
     */
    public static void sendBeltaraMessageReceived(Context context, BeltaraNotificationObject beltaraObj) {
        BeltaraLogUtils.d(TAG, "sendBeltaraMessageReceived() called with: context = [" + context + "], object = [" + beltaraObj + "]");

        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationReceived(context));
                intent.putExtra("beltara_object", beltaraObj);

                BeltaraLogUtils.i(TAG, "sendBeltaraMessageReceived: [" + myReceiver + "]");

                intent.setComponent(new ComponentName(context, myReceiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends an custom broadcast action.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param customAction
     *         the action for this function.
     */
    public static void sendBeltaraCustomAction(Context context, String customAction) {
        BeltaraLogUtils.d(TAG, "sendBeltaraCustomAction() called with: context = [" + context + "], object = [" + customAction + "]");

        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getBeltaraUserAction(context));
                intent.putExtra("beltara_custom_action", customAction);

                BeltaraLogUtils.i(TAG, "sendBeltaraCustomAction:[" + myReceiver + "]");

                intent.setComponent(new ComponentName(context, myReceiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends an broadcast MultiMessage received.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param arrayList
     *         the list to post in the intent.
     */
    public static void sendBeltaraMultiMessageReceived(Context context, ArrayList<BeltaraNotificationObject> arrayList) {
        BeltaraLogUtils.d(TAG, "sendBeltaraMultiMessageReceived() called with: context = [" + context + "]");

        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getBeltaraNotificationStoryReceived(context));
                // The list must hold Parcelable objects so it can be carried in the intent.
                intent.putParcelableArrayListExtra("beltara_m_m_extras", arrayList);

                BeltaraLogUtils.i(TAG, "sendBeltaraMultiMessageReceived: [" + myReceiver + "]");

                intent.setComponent(new ComponentName(context, myReceiver));
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends an message broadcast object received.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param remoteMessage
     *         the remoteMessage to post in the intent.
     */
    public static void sendCustomMessageReceived(Context context, RemoteMessage remoteMessage) {
        BeltaraLogUtils.d(TAG, "sendCustomMessageReceived() called with: context = [" + context + "], remoteMessage = [" + remoteMessage + "]");

        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getCustomNotificationReceived(context));
                intent.putExtra("beltara_user_notification_object", remoteMessage);

                BeltaraLogUtils.i(TAG, "sendCustomMessageReceived: [" + myReceiver + "]");
                intent.setComponent(new ComponentName(context, myReceiver));
                
                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Sends an broadcast object received with the actions.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param actionsJSON
     *         the string of the actions to post in the intent.
     */
    private static void sendBeltaraActionButtons(Context context, String actionsJSON) {
        BeltaraLogUtils.d(TAG, "sendBeltaraActions() called with: context = [" + context + "], object = [" + actionsJSON + "]");

        if (context != null) {
            String myReceiver = getNotificationReceiver(context);
            if (!myReceiver.equals("")) {
                Intent intent = new Intent(getBeltaraActionButtons(context));
                intent.putExtra("beltara_action_buttons", actionsJSON);

                BeltaraLogUtils.i(TAG, "sendBeltaraActionButtons: [" + myReceiver + "]");
                intent.setComponent(new ComponentName(context, myReceiver));

                context.sendBroadcast(intent);
            } else {
                BeltaraLogUtils.e(TAG, "sendNotificationClicked() error");
            }
        }
    }

    /**
     * Returns the Beltara's notification click.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getBeltaraNotificationClick(Context context) {
        // All broadcast actions have the form of the receiver package plus a fixed suffix, so the
        // app's receiver must filter on these exact names.
        return getPackage(context) + ".BELTARA_NOTIFICATION_CLICK";
    }

    /**
     * Returns the Beltara's notification dismissed.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getBeltaraNotificationDismissed(Context context) {
        return getPackage(context) + ".BELTARA_NOTIFICATION_DISMISSED";
    }

    /**
     * Returns the string of the custom notification received.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getCustomNotificationReceived(Context context) {
        return getPackage(context) + ".BELTARA_NOTIFICATION_USER";
    }

    /**
     * Returns the string of the beltara notification received.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getBeltaraNotificationReceived(Context context) {
        return getPackage(context) + ".BELTARA_NOTIFICATION_RECEIVED";
    }

    /**
     * Returns the string of the beltara notification user.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getBeltaraUserAction(Context context) {
        return getPackage(context) + ".BELTARA_NOTIFICATION_CUSTOM_ACTION";
    }

    /**
     * Returns the string of the beltara notification story received.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getBeltaraNotificationStoryReceived(Context context) {
        return getPackage(context) + ".BELTARA_NOTIFICATION_MULTI_MESSAGE_RECEIVED";
    }

    /**
     * Returns the string of the beltara notification token.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getTokenRefresh(Context context) {
        return getPackage(context) + ".BELTARA_NOTIFICATION_TOKEN";
    }

    /**
     * Returns the string of the beltara notification actions.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static String getBeltaraActionButtons(Context context) {
        return getPackage(context) + ".BELTARA_NOTIFICATION_ACTION_BUTTONS";
    }

    /**
     * Returns the string of the notification replacing with empty string.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param intent
     *         the intent for this function.
     */
    public static String notification(Context context, Intent intent) {
        // getPackage returns an empty string when no receiver is declared, in which case replace
        // removes nothing and the full action is returned.
        String packageName = getPackage(context);
        String action = intent.getAction();

        if (action == null) {
            // A null action returns null rather than an empty string, and
            // parseNotificationActionIntent relies on this to stop early.
            return null;
        }

        // The action is stored as the receiver's package plus a suffix, so removing the package
        // leaves only the suffix, for example ".BELTARA_NOTIFICATION_ACTION_CLICK", which is what
        // the switch in parseNotificationActionIntent matches on.
        return action.replace(packageName, "");
    }

    /**
     * Call this method to post to the BeltaraNotificationParser.
     * <br><br>
     *
     * @param remoteMessage
     *         the RemoteMessage received from the Google.
     */
    public static void sentNotificationMessage(RemoteMessage remoteMessage) {
        BeltaraLogUtils.d(TAG, "sentNotificationMessage() called with: " +
                "context = [" + BeltaraHoood.getInstance().getContext() + "], remoteMessage = [" + remoteMessage + "]");

        // When push is turned off, incoming messages are dropped before any parsing.
        if (BeltaraHoood.getBuilder().isPushDisabled()) {
            BeltaraLogUtils.w(TAG, "Push is not enabled!");
            return;
        }

        Context context = BeltaraHoood.getInstance().getContext();

        if (context == null) {
            BeltaraLogUtils.e(TAG, "Context is null!");
            return;
        }

        /*
         * Parse data from remote message
         * */
        BeltaraNotificationParser parser = new BeltaraNotificationParser(context);
        parser.parseRemoteMessage(remoteMessage);
    }

    /**
     * Call this method to verify if the user has network connection available.
     * <br><br>
     *
     * @param context
     *         the context
     * @return if the user has network connection available or not
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;

        if (context == null) {
            return false;
        }

        try {
            ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMan == null) {
                return result;
            }

            // From API 28 the active network's transports are checked. Only cellular, Wi-Fi and
            // Ethernet count, so a VPN-only or Bluetooth network reports false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                NetworkCapabilities networkCapabilities = connMan.getNetworkCapabilities(connMan.getActiveNetwork());

                if (networkCapabilities != null) {
                    result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                NetworkInfo activeNetwork = connMan.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Call this method to verify if the remoteMessage is sent from Beltara.
     * <br><br>
     *
     * @param remoteMessage
     *         the remoteMessage to verify.
     * @return if the remoteMessage is from Beltara or not.
     */
    public static boolean isBeltaraMessage(RemoteMessage remoteMessage) {
        BeltaraLogUtils.d(TAG, "isBeltaraMessage() called with: remoteMessage = [" + remoteMessage + "]");

        try {
            /*
             * RemoteMessage to JSON
             * */
            JSONObject mapJSON = new JSONObject(remoteMessage.getData());
            if (mapJSON.has("notification")) {
                try {
                    /*
                     * Create JSON object from the notification
                     * */
                    JSONObject json = new JSONObject(mapJSON.getString("notification"));
                    BeltaraLogUtils.i(TAG, "isBeltaraMessage() JSON: " + json);

                    // A message counts as an Beltara message only when the "notification" data
                    // field is itself JSON and contains at least one of the keys "c", "a", "n" or
                    // "e".
                    return json.has("c") || json.has("a") || json.has("n") || json.has("e");
                } catch (JSONException e) {
                    BeltaraLogUtils.e(TAG, "isBeltaraMessage: Unable to parse remote message", e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // A null message or null data throws and is reported here, and the method then returns
            // false.
            BeltaraRequest.getInstance().postCrash(e.getMessage(), "isBeltaraMessage()");
        }
        return false;
    }

    /**
     * Create a json object out of string or null.
     * <br><br>
     *
     * @param json
     *         string to be turned into json object.
     * @return the created json object, or null if the string is empty or invalid.
     */
    public static JSONObject createJsonObject(String json) {
        JSONObject jsonObj = null;

        // A null argument throws NullPointerException here rather than returning null; an empty
        // string or invalid JSON returns null.
        if (!json.equals("")) {
            try {
                // Object that we want to create from the json
                jsonObj = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObj;
    }

    /**
     * The strings of a JSON array, as a list; an empty list for no array.
     */
    public static ArrayList<String> jsonStrings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * Call this method to verify if the Firebase library exist.
     * <br><br>
     *
     * @return if the Firebase library exist or not.
     */
    public static boolean isFirebasePresent() {
        try {
            // Class.forName probes at runtime, so a missing Firebase dependency gives false
            // instead of a NoClassDefFoundError later on.
            Class.forName("com.google.firebase.FirebaseApp");
            Class.forName("com.google.firebase.messaging.RemoteMessage");
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            return true;
        } catch (ClassNotFoundException e) {
            BeltaraLogUtils.e(TAG, "No Firebase Present! " + e);
            return false;
        }
    }

    /**
     * Call this method to verify if the Firebase token exist.
     * <br><br>
     *
     * @return if the Firebase token exist or not.
     */
    public static boolean firebaseMessagingTokenExists() {
        try {
            // This only checks that the no-argument getToken method exists on the linked Firebase
            // version. It does not check that a token is present.
            FirebaseMessaging.class.getMethod("getToken");
            return true;
        } catch (Exception e) {
            BeltaraLogUtils.e(TAG, "No get token method: " + e);
            return false;
        }
    }

    /**
     * Parse the intent.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param intent
     *         the intent to be parsed and check action from it.
     */
    public static void parseNotificationActionIntent(Context context, Intent intent) {
        BeltaraLogUtils.d(TAG, "parseNotificationIntent() called with: intent = [" + context + "][" + intent + "]");

        try {
            String action = notification(context, intent);

            if (action == null) {
                BeltaraLogUtils.w(TAG, "Intent action not defined");
                return;
            }

            // A missing id gives 0, and closeNotification treats 0 as "nothing to cancel".
            int notificationId = intent.getIntExtra(".BELTARA_NOTIFICATION_ID", 0);
            BeltaraHoood.Builder.NotificationBuilder notificationBuilder = BeltaraHoood.getBuilder().getNotificationBuilder();

            BeltaraLogUtils.d(TAG, String.format("Received intent with action %s", action));

            int actionType;

            // The textual action is first mapped to an int, and the second switch dispatches on
            // it; the numbers 0 to 5 must stay in step between the two switches.
            switch (action) {
                case ".BELTARA_NOTIFICATION_ACTION_CLICK":
                    actionType = 0;
                    break;
                case ".BELTARA_NOTIFICATION_ACTION_DELETE":
                    actionType = 1;
                    break;
                case ".BELTARA_NOTIFICATION_BUTTON_ACTION_CUSTOM":
                    actionType = 2;
                    break;
                case ".BELTARA_NOTIFICATION_BUTTON_ACTION_NO":
                    actionType = 3;
                    break;
                case ".BELTARA_NOTIFICATION_BUTTON_ACTION_YES":
                    actionType = 4;
                    break;
                case ".BELTARA_NOTIFICATION_ACTION_MULTI_MESSAGE":
                    actionType = 5;
                    break;
                default:
                    actionType = -1;
                    break;
            }

            switch (actionType) {
                case 0:// NotificationAction.CLICK
                    getClickTracker(intent);

                    // With custom action buttons on, the SDK does not open the URL or repeat the
                    // request, and it leaves that to the app's receiver; a null builder counts as
                    // custom buttons being off.
                    if (notificationBuilder == null || !notificationBuilder.isCustomActionButtons()) {
                        openBrowser(context, intent);
                        repeatOnClick(intent);
                    }

                    /* Send custom broadcast */
                    sendNotificationClicked(context, intent.getParcelableExtra("beltara_object"));
                    break;

                case 1:// NotificationAction.DELETE
                    /* Send custom broadcast */
                    sendNotificationDismissed(context);
                    break;

                // CUSTOM and NO share one path: the notification is closed first, then either the
                // app gets the actions JSON or the button URL is opened and a dismiss broadcast is
                // sent.
                case 2:// NotificationAction.BUTTON_ACTION_CUSTOM
                case 3:// NotificationAction.BUTTON_ACTION_NO
                    closeNotification(context, notificationId);

                    if (notificationBuilder != null && notificationBuilder.isCustomActionButtons()) {
                        sendBeltaraActionButtons(context, intent.getStringExtra("actions"));
                    } else {
                        String buttonUrl = intent.getStringExtra("url");
                        // Only a non-empty URL that passes URLUtil.isValidUrl is opened, so
                        // startActivity is never given a blank or malformed Uri.
                        if (buttonUrl != null && buttonUrl.length() > 0 && URLUtil.isValidUrl(buttonUrl)) {
                            openBrowser(context, buttonUrl);
                        }

                        /* Send custom broadcast */
                        sendNotificationDismissed(context);
                    }
                    break;

                // YES behaves like a click: the notification is closed and the click trackers
                // fire. A button URL takes precedence over the notification's own URL.
                case 4:// NotificationAction.BUTTON_ACTION_YES
                    closeNotification(context, notificationId);
                    getClickTracker(intent);

                    // Unlike the CLICK case, a null builder falls into the else branch here, so
                    // the actions JSON is sent to the app instead of opening a browser.
                    if (notificationBuilder != null && !notificationBuilder.isCustomActionButtons()) {
                        String yesButtonUrl = intent.getStringExtra("url");
                        if (yesButtonUrl != null && yesButtonUrl.length() > 0 && URLUtil.isValidUrl(yesButtonUrl)) {
                            openBrowser(context, yesButtonUrl);
                        } else {
                            openBrowser(context, intent);
                        }
                        repeatOnClick(intent);
                        sendNotificationClicked(context, intent.getParcelableExtra("beltara_object"));
                    } else {
                        sendBeltaraActionButtons(context, intent.getStringExtra("actions"));
                    }
                    break;

                case 5:// NotificationAction.MULTI_MESSAGE
                    // getExtras may be null, and calling getBundle on it would throw, so both
                    // levels are checked before reading the index.
                    if (intent.getExtras() == null) {
                        BeltaraLogUtils.e(TAG, "Received intent doesn't have extras!");
                        return;
                    }

                    Bundle bundle = intent.getExtras().getBundle("beltara_m_m_extras");
                    if (bundle == null) {
                        BeltaraLogUtils.e(TAG, "Received intent doesn't have set [beltara_m_m_extras] value");
                        return;
                    }

                    // A missing index reads as 0, so rendering starts from the first message.
                    int currentIndex = bundle.getInt("beltara_m_m_index");
                    /*
                     * Render new multi message
                     * */
                    BeltaraNotificationRenderer renderer = new BeltaraNotificationRenderer(context);
                    renderer.renderMultiMessageNotification(bundle, currentIndex);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure while handling the action is only printed, so the receiver that called
            // this never sees an exception.
            e.printStackTrace();
        }
    }

    /**
     * Repeat on click.
     * <br><br>
     *
     * @param intent
     *         the intent to be parsed.
     */
    private static void repeatOnClick(Intent intent) {
        BeltaraNotificationObject beltaraObj = intent.getParcelableExtra("beltara_object");
        if (beltaraObj == null) {
            BeltaraLogUtils.e(TAG, "repeatOnClick notificationObject is NULL!");
            return;
        }

        String repeatOnClickUrl = beltaraObj.getRepeatOnClick();
        // An empty repeat URL means no follow-up request should be made.
        if (repeatOnClickUrl.equals("")) {
            BeltaraLogUtils.e(TAG, "repeatOnClick repeat is empty!");
            return;
        }

        // This asks the server again for a notification on click. The true flag is passed through
        // to getNotification as it stands.
        BeltaraRequest.getInstance().getNotification(repeatOnClickUrl, true);
    }

    /**
     * Opens browser with the provide notificationObject url.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param intent
     *         the intent to be parsed.
     */
    private static void openBrowser(Context context, Intent intent) {
        BeltaraNotificationObject beltaraObj = intent.getParcelableExtra("beltara_object");
        if (beltaraObj == null) {
            BeltaraLogUtils.e(TAG, "openBrowser notificationObject is NULL!");
            return;
        }

        String browserUrl = beltaraObj.getUrl();
        BeltaraLogUtils.d(TAG, "browserUrl: " + browserUrl);

        if (browserUrl != null && browserUrl.length() > 0 && URLUtil.isValidUrl(browserUrl)) {
            openBrowser(context, browserUrl);
        }
    }

    /**
     * Opens browser with the provide URL string.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param urlStr
     *         the url to be parsed.
     */
    private static void openBrowser(Context context, String urlStr) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlStr));
        // NEW_TASK is needed because the context here may not be an Activity, such as a broadcast
        // receiver, and startActivity from a non-Activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the notificationObject click tracker.
     * <br><br>
     *
     * @param intent
     *         the intent to be parsed.
     */
    private static void getClickTracker(Intent intent) {
        BeltaraNotificationObject notificationObject = intent.getParcelableExtra("beltara_object");
        // A null tracker list is treated like a missing object, while an empty list just skips the
        // loop.
        if (notificationObject == null || notificationObject.getClickTrackerArray() == null) {
            BeltaraLogUtils.e(TAG, "getTrackerObj notificationObject is NULL!");
            return;
        }

        for (int i = 0; i < notificationObject.getClickTrackerArray().size(); i++) {
            String trackerURL = notificationObject.getClickTrackerArray().get(i);

            BeltaraLogUtils.i(TAG, "Click tracker: " + trackerURL);

            // Trackers that are null, empty or not valid URLs are skipped one by one, so a bad
            // entry does not stop the rest from firing.
            if (trackerURL != null && trackerURL.length() > 0 && URLUtil.isValidUrl(trackerURL)) {
                BeltaraRequest.getInstance().getTracker(trackerURL);
            }
        }
    }

    /**
     * Close the notification.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param notificationId
     *         the notification id of the notification to be dismissed.
     */
    private static void closeNotification(Context context, int notificationId) {
        BeltaraLogUtils.d(TAG, "closeNotification() called with: context = [" + context + "], notificationId = [" + notificationId + "]");
        // Id 0 is the default from getIntExtra when no id was sent, so nothing is cancelled in
        // that case.
        if (notificationId != 0)
            NotificationManagerCompat.from(context).cancel(notificationId);
    }

    /**
     * Converts a DP value into a pixel value to use in a function.
     * <br><br>
     *
     * @param dp
     *         the dp to be converted.
     * @param context
     *         the context for this function.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // One dp equals one pixel at 160 dpi, so at 480 dpi, 50 dp becomes 50 * 3 = 150 px,
        // rounded to the nearest int.
        float px = dp * (metrics.densityDpi / 160f);

        return Math.round(px);
    }

    /**
     * Converts a px value into a dp value to use in a function.
     * <br><br>
     *
     * @param px
     *         the px to be converted.
     * @param context
     *         the context for this function.
     */
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: at 480 dpi, 1920 px becomes 640 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    /**
     * Returns the adjusted banner height for the display.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static int calculateBannerSizeForDisplay(Context context) {
        // getDisplayHeight returns 0 on failure, which lands in the smallest band and gives the 32
        // dp banner.
        int displayHeight = getDisplayHeight(context);
        int dpHeight = convertPixelsToDp(displayHeight, context);

        BeltaraLogUtils.i(TAG, "calculateBannerSizeForDisplay: [" + displayHeight + "][" + dpHeight + "]");

        // The banner height is picked from the screen height in dp, using 32, 50 or 90 dp. For
        // example, a 640 dp screen falls in the middle band and gets 50 dp.
        if (dpHeight <= 400) {
            return convertDpToPixel(32, context);
        } else if (dpHeight <= 720) {
            return convertDpToPixel(50, context);
        } else {
            return convertDpToPixel(90, context);
        }
    }

    /**
     * Returns the actual height.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static int getDisplayHeight(Context context) {
        try {
            Display display = getDisplay(context);
            Point size = new Point();
            // getSize reports the usable area, which excludes system decorations, unlike
            // getRealMetrics in getRealHeight and getRealWidth.
            display.getSize(size);
            return size.y;
        } catch (Exception e) {
            BeltaraLogUtils.w(TAG, "getDisplayHeight(): " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns the actual width.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static int getDisplayWidth(Context context) {
        try {
            Display display = getDisplay(context);
            Point size = new Point();
            display.getSize(size);
            return size.x;
        } catch (Exception e) {
            BeltaraLogUtils.w(TAG, "getDisplayWidth(): " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns the real height.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static int getRealHeight(Context context) {
        try {
            Display display = getDisplay(context);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics.heightPixels;
        } catch (Exception e) {
            BeltaraLogUtils.w(TAG, "getRealHeight(): " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns the real width.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static int getRealWidth(Context context) {
        try {
            Display display = getDisplay(context);
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics.widthPixels;
        } catch (Exception e) {
            BeltaraLogUtils.w(TAG, "getRealWidth(): " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns the default display.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Returns the current orientation.
     * <br><br>
     *
     * @param activity
     *         the activity for this function.
     */
    public static int getConfiguration(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Returns actual time zone.
     * <br><br>
     */
    public static int getTimeZoneOffset() {
        try {
            // Integer division truncates toward zero, so a +5:30 zone gives 5 and a -3:30 zone
            // gives -3; the offset includes daylight saving at the current instant.
            return TimeZone.getDefault().getOffset((new Date()).getTime()) / (1000 * 60 * 60);
        } catch (Exception e) {
            BeltaraLogUtils.w(TAG, "getTimeZoneOffset(): " + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns if the saved day is the current day, storing the current day when it changed.
     * <br><br>
     */
    public static boolean isCurrentDay() {
        int savedDay = BeltaraPrefManager.getDayOfYear();
        Calendar cal = Calendar.getInstance();
        // The day is taken in UTC, not the device zone, so the day rolls over at UTC midnight for
        // every user.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
        boolean result = true;
        // The day is compared by day-of-year only, so the same day number in a different year
        // counts as the current day, and each change is written before the result is returned.
        if (savedDay != currentDay) {
            BeltaraPrefManager.setDayOfYear(currentDay);
            // A saved day of 0 means no day was stored yet, so the first call after install
            // reports true even though it also writes the current day.
            if (savedDay != 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns if the app is in foreground.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        // A visible process also counts as foreground, not only the one with focus.
        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return true;
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // When the app is not foreground or visible, a locked keyguard still makes this return
        // true.
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Returns date of fetch time.
     * <br><br>
     */
    public static String getRemoteConfigModifiedFetchTime(long fetchTimeInMillis) {
        try {
            // Locale.US and GMT keep the day and month names and the zone fixed, so the result has
            // the HTTP date form, for example "Mon, 01 Jan 2024 00:00:00 GMT", whatever the device
            // settings are.
            SimpleDateFormat simpledateformat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpledateformat.format(new Date(fetchTimeInMillis));
        } catch (Exception e) {
            BeltaraLogUtils.w(TAG, "getRemoteConfigModifiedFetchTime(): " + e.getMessage());
        }
        return "";
    }

    /**
     * Initiate the app key.
     * <br><br>
     *
     * @param context
     *         the context for this function.
     * @param key
     *         the key for this function.
     */
    public static String initApiKey(Context context, String key) {
        // An explicit key takes precedence, and the manifest value under "com.beltara.ApiKey" is
        // used only when the key is null or empty.
        if (key == null || key.equals("")) {
            key = BeltaraUtils.getKey(context, "com.beltara.ApiKey");
        }
        BeltaraLogUtils.i(TAG, "Api Key: " + key);
        // getKey returns an empty string when nothing is configured, and in that case nothing is
        // stored in the preferences.
        if (key.equals("")) {
            return "";
        }
        BeltaraPrefManager.setUtm(key);
        return key;
    }
}
