/*
 * Exercises the push SDK end to end under Robolectric. Each test builds a fresh SDK process
 * through BeltaraCoreTest.newProcess, runs the builder's init, and then feeds FCM data messages to
 * the app's messaging service. It then checks three things: the shadow NotificationManager, the
 * activities started on the application, and the requests recorded by the backend server in the
 * rule. The helpers deliver, shown and tap form the usual path of message, posted notification and
 * tap. The app-side callbacks are read back from BeltaraCoreTest.delivered(app).calls, whose order
 * several tests assert.
 */
package beltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.R;
import com.beltara.hoood.push.BeltaraPermissionActivity;
import com.beltara.hoood.push.notifications.BeltaraScheduledNotifications;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import beltaraserver.BeltaraServer;
import newsserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import ro.norvatia.stiripesurse.AppTestRunner;

/** The push SDK's notifications, with messages delivered to the app's messaging service as FCM does. */
@RunWith(AppTestRunner.class)
public class BeltaraNotificationsTest {
    /**
     * Each test gets a running backend server. Its baseUrl is built into the payload URLs, so
     * image, tracker, landing and repeat requests all reach it and can be counted.
     */
    @Rule
    public final AppTestRunner.ServerRule<BeltaraServer> hoood = AppTestRunner.beltaraServer();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this service holds every posted notification, and the tests read counts and
     * titles from it.
     */
    final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** A started SDK with push, registered with the backend. */
    BeltaraHoood started() {
        // The new process must come first, so that the builder's init runs against a fresh SDK
        // rather than one left by an earlier test.
        BeltaraHoood sdk = BeltaraCoreTest.newProcess();
        BeltaraHoood.getBuilder().push().init();
        // Push registration finishes after init returns. Without this wait, a delivery could race
        // the registration.
        AppTestRunner.waitUntil(BeltaraPrefManager::isPushInitialized);
        return sdk;
    }

    /** An FCM message with the data field "notification", delivered to the app's service. */
    static void deliver(JSONObject notification) {
        // The payload travels as a string under the "notification" data key. A message without
        // that key takes the app's own path instead, as the first test shows.
        Bundle data = new Bundle();
        data.putString("notification", notification.toString());
        // A new service is built for each call, and Robolectric's create runs its lifecycle before
        // onMessageReceived is invoked.
        Robolectric.buildService(BeltaraCoreTest.AppMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    List<Notification> shown(int count) {
        // The wait ends only when the count is exactly count, so an extra or missing notification
        // keeps it waiting instead of passing.
        AppTestRunner.waitUntil(() -> shadowOf(manager).getAllNotifications().size() == count);
        return shadowOf(manager).getAllNotifications();
    }

    /** Sends a notification's PendingIntent, as a tap does, and lets its receiver run. */
    static void tap(android.app.PendingIntent intent) throws Exception {
        // send only posts the broadcast. Idling the main looper runs the receiver before the
        // caller asserts on its effects.
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The payload is "n" (the notification, id 5) plus "e" (extras). Both trackers and
     * repeat_on_click point at this server, so their requests show up in hoood.server. The "yes"
     * action carries a URL, while the "no" action has only a title.
     */
    JSONObject vote() throws Exception {
        String host = hoood.server.baseUrl();
        return new JSONObject().put("n", new JSONObject().put("id", 5).put("title", "Vot in Parlament")
                .put("description", "Legea electorala a trecut").put("image", host + "/images/push.png")
                .put("url", host + "/landing/5").put("repeat_on_click", host + "/notification?id=7")
                .put("imp_trackers", new JSONArray().put(host + "/track/imp?id=5"))
                .put("click_trackers", new JSONArray().put(host + "/track/click?id=5"))
                .put("actions", new JSONArray()
                        .put(new JSONObject().put("type", "yes").put("title", "Citeste").put("url", host + "/landing/5/yes"))
                        .put(new JSONObject().put("type", "no").put("title", "Mai tarziu"))))
                .put("e", new JSONObject().put("brand", "Stiri"));
    }

    @Test
    public void aMessageIsShownTrackedAndToldToTheAppAndOthersGoToTheAppAsTheyCame() throws Exception {
        started();
        deliver(vote());
        Notification notification = shown(1).get(0);
        // A pushed message is posted on the SDK's own channel, with the picture taken from "image"
        // and one action per entry of "actions".
        assertEquals("Beltara Push", notification.getChannelId());
        assertEquals("Vot in Parlament", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Legea electorala a trecut", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals(2, notification.actions.length);
        assertEquals("Citeste", notification.actions[0].title);
        // The impression tracker fires once, when the notification is shown.
        AppTestRunner.waitUntil(() -> hoood.server.requests("/track/imp").size() == 1);

        // This bundle has no "notification" key, so it reaches the app untouched: it is recorded
        // as "user {title=Alt serviciu}" and no second notification is posted.
        Bundle data = new Bundle();
        data.putString("title", "Alt serviciu");
        Robolectric.buildService(BeltaraCoreTest.AppMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The order is the SDK's "received" callback for the push, then the app's own message.
        assertEquals(List.of("received Vot in Parlament", "user {title=Alt serviciu}"), BeltaraCoreTest.delivered(app).calls);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aTapTracksOpensTheUrlPullsTheNextMessageAndTellsTheApp() throws Exception {
        started();
        deliver(vote());
        // Tapping the content intent does three things: it hits the click tracker, opens "url"
        // with ACTION_VIEW, and fetches repeat_on_click.
        tap(shown(1).get(0).contentIntent);
        AppTestRunner.waitUntil(() -> hoood.server.requests("/track/click").size() == 1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(hoood.server.baseUrl() + "/landing/5", browser.getDataString());
        AppTestRunner.waitUntil(() -> !hoood.server.requests("/notification").isEmpty());
        RecordedRequest pull = hoood.server.requests("/notification").get(0);
        // The pull to /notification carries the SDK version in its ver query parameter.
        assertEquals("2.0.1", pull.query.get("ver"));
        // The pulled message is added next to the tapped one, giving two notifications, and is
        // posted under id 7.
        shown(2);
        assertEquals("Inca o stire", shadowOf(manager).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        // the pulled message may reach the app before or after the click, as the requests go
        assertEquals(Set.of("received Vot in Parlament", "click Vot in Parlament", "received Inca o stire"),
                new HashSet<>(BeltaraCoreTest.delivered(app).calls));
    }

    @Test
    public void buttonsAndDismissalReachTheAppAsTheCodeDispatchesThem() throws Exception {
        started();
        deliver(vote());
        Notification notification = shown(1).get(0);
        // The delete intent is what a swipe-away sends, and it is recorded as "dismissed".
        tap(notification.deleteIntent);
        // with no notification builder set, "yes" hands its action to the app
        tap(notification.actions[0].actionIntent);
        // The "yes" button removes the notification as well as reporting the action.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        deliver(vote());
        // actions[1] is the "no" button of a second, identical delivery.
        tap(shown(1).get(0).actions[1].actionIntent);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        List<String> calls = BeltaraCoreTest.delivered(app).calls;
        // Worked order: 0 "received", 1 "dismissed", 2 "buttons" with the yes action's JSON, 3
        // "received" for the second delivery, 4 "dismissed" for the "no" button. That is five
        // calls in all.
        assertEquals("dismissed", calls.get(1));
        assertTrue(calls.get(2), calls.get(2).startsWith("buttons {\"type\":\"yes\""));
        assertEquals("dismissed", calls.get(4));
        assertEquals(5, calls.size());
    }

    @Test
    public void aMultiMessageShowsOneAtATimeAndTheNextOnItsButton() throws Exception {
        started();
        // A multi message lists its entries under "a". Only the first has an id (11), and the
        // second is shown later under that same id.
        deliver(new JSONObject().put("a", new JSONArray()
                .put(new JSONObject().put("id", 11).put("title", "Prima"))
                .put(new JSONObject().put("title", "A doua"))));
        Notification first = shown(1).get(0);
        assertEquals("Prima", first.extras.getString(Notification.EXTRA_TITLE));
        // The first action of a multi entry moves on to the next entry instead of opening
        // anything.
        tap(first.actions[0].actionIntent);
        AppTestRunner.waitUntil(() -> "A doua".equals(
                shadowOf(manager).getNotification(11).extras.getString(Notification.EXTRA_TITLE)));
        // The next entry replaces the notification in place, so the count stays at 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The app hears once about the whole multi message, as "multi 2" for its two entries, and
        // gets no per-entry "received".
        assertEquals(List.of("multi 2"), BeltaraCoreTest.delivered(app).calls);
    }

    @Test
    public void thePromptShowsTheConfigsTextAsksForThePermissionAndRegistersWhenGranted() throws Exception {
        // With notifications disabled, asking for push goes through the permission prompt.
        shadowOf(manager).setNotificationsEnabled(false);
        BeltaraHoood sdk = BeltaraCoreTest.newProcess();
        BeltaraHoood.getBuilder().push().init();
        // This test waits for init to finish rather than for push registration, which only happens
        // after the grant further down.
        AppTestRunner.waitUntil(sdk::isInitFinished);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Giving the active network Wi-Fi capabilities leads to the web prompt dialog. The next
        // test, with no active network, gets no dialog.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // The prompt is started from the front activity, so its intent is read from this
        // activity's shadow.
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();

        List<Boolean> answers = new ArrayList<>();
        sdk.askForPushNotifications(true, answers::add);
        Intent prompt = shadowOf(front).getNextStartedActivity();
        BeltaraPermissionActivity permission = Robolectric.buildActivity(BeltaraPermissionActivity.class, prompt).setup().get();
        // The dialog's WebView is loaded with the text from the remote config.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.n_web_view);
        String loaded = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(loaded.contains("Vrei sa primesti stirile importante? 100% gratuit, #stiri"));
        Object bridge = shadowOf(page).getJavascriptInterface("JSBridge");
        // The page's "ok" is simulated by calling the bridge method directly. setAccessible allows
        // the call whatever the method's access is.
        Method answer = bridge.getClass().getDeclaredMethod("showMessageInNative", String.class);
        answer.setAccessible(true);
        answer.invoke(bridge, "{\"event\":\"pns.ok\"}");
        // The "pns.ok" event leads to a runtime request for POST_NOTIFICATIONS.
        assertEquals(POST_NOTIFICATIONS, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        AppTestRunner.waitUntil(() -> BeltaraCoreTest.bodies(hoood.server, "/activity", 202).size() == 1);
        // The activity report, which the server answers with 202, names the front activity's class
        // in "dl".
        assertEquals(Activity.class.getCanonicalName(), BeltaraCoreTest.bodies(hoood.server, "/activity", 202).get(0).getString("dl"));

        // The shadow's grant and the enabled notifications are set before the result arrives, so
        // the SDK sees a granted state. The request code 672 is passed as it stands.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        shadowOf(manager).setNotificationsEnabled(true);
        permission.onRequestPermissionsResult(672, new String[] {POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(permission.isFinishing());
        // Only after the grant does the SDK register with /users and answer true.
        AppTestRunner.waitUntil(() -> !answers.isEmpty() && hoood.server.requests("/users").size() == 1);
        assertEquals(List.of(true), answers);
    }

    @Test
    public void aRefusalWithoutNetworkOpensTheNotificationSettingsAndAnswersNo() {
        shadowOf(manager).setNotificationsEnabled(false);
        BeltaraHoood sdk = BeltaraCoreTest.newProcess();
        BeltaraHoood.getBuilder().push().init();
        AppTestRunner.waitUntil(sdk::isInitFinished);
        // With no active network, no web prompt is shown, and the permission is asked for
        // directly.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();

        List<Boolean> answers = new ArrayList<>();
        sdk.askForPushNotifications(true, answers::add);
        BeltaraPermissionActivity permission = Robolectric.buildActivity(BeltaraPermissionActivity.class,
                shadowOf(front).getNextStartedActivity()).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // A denial answers false, opens the app's notification settings, and sends no
        // registration.
        permission.onRequestPermissionsResult(672, new String[] {POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        AppTestRunner.waitUntil(() -> !answers.isEmpty());
        assertEquals(List.of(false), answers);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(hoood.server.requests("/users").isEmpty());
    }

    @Test
    public void theScheduledNotificationShowsWhenItsWorkRunsAndAnInitWithoutItCancelsIt() {
        BeltaraCoreTest.newProcess();
        // A delay of 1000 ms is short enough for the scheduled work to run and post the
        // notification within the test.
        BeltaraHoood.getBuilder().scheduledNotification(1000, "Revino", "Ai stiri noi").init();
        Notification scheduled = shown(1).get(0);
        assertEquals("Revino", scheduled.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ai stiri noi", scheduled.extras.getString(Notification.EXTRA_TEXT));

        BeltaraCoreTest.newProcess();
        // A one-hour delay keeps the work pending. The next process's init without
        // scheduledNotification then cancels it.
        BeltaraHoood.getBuilder().scheduledNotification(60 * 60 * 1000).init();
        AppTestRunner.waitUntil(() -> BeltaraScheduledNotifications.isWorkScheduled(app));
        BeltaraCoreTest.newProcess();
        BeltaraHoood.getBuilder().init();
        AppTestRunner.waitUntil(() -> !BeltaraScheduledNotifications.isWorkScheduled(app));
    }
}
