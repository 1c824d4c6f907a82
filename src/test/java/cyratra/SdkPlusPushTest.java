/*
 * Tests bring SDK+ up with the push feature through started, hand a breaking-news payload to an
 * in-test FirebaseMessagingService via deliver, and use shown to wait for the notification with
 * the payload's id. The service passes recognised messages and new tokens to TBLPushManager.
 * Assertions inspect the posted notification's layouts, extras, content intent and delete intent,
 * the click activity, the vendor server's /events and /kusto requests, and the second server's
 * config and /users requests.
 */
package cyratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyratra.android.plus.R;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.TBLPushManager;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.notifications.push.PushNotificationClickActivity;

import org.json.JSONObject;
import beltaraserver.BeltaraServer;
import cyratraserver.CyratraServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import ro.norvatia.stiripesurse.AppTestRunner;

/** Breaking-news pushes as FCM delivers them to the app's service, each test in a process of its own. */
@RunWith(AppTestRunner.class)
public class SdkPlusPushTest {
    @Rule
    public final AppTestRunner.ServerRule<CyratraServer> vendor = AppTestRunner.cyratraServer();
    @Rule
    public final AppTestRunner.ServerRule<BeltaraServer> hoood = AppTestRunner.beltaraServer();
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** The app's FirebaseMessagingService, as the README has it. */
    public static class AppMessagingService extends FirebaseMessagingService {
        @Override
        public void onMessageReceived(RemoteMessage message) {
            // Only messages the SDK recognises are passed on; anything else is left to the app.
            if (TBLPushManager.isTaboolaMessage(message)) {
                TBLPushManager.handleTaboolaPush(message);
            }
        }

        @Override
        public void onNewToken(String token) {
            TBLPushManager.onNewFirebaseToken(token);
        }
    }

    /** The app started with SDK+'s push feature on, for the config. */
    void started(String configId) {
        AppTestRunner.startProcess();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        // The active network is given a Wi-Fi transport before init, so the core starts on Wi-Fi.
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertNotNull(SdkPlusCoreTest.init(configId, PlusFeature.PUSH_NOTIFICATIONS).core);
        // The core provider is awaited separately, because the tests reach the push manager
        // through it right after.
        AppTestRunner.waitUntil(() -> TaboolaSdkPlus.getCoreProvider() != null);
    }

    /** A breaking-news push, delivered to the app's service. */
    void deliver(int id, String title) throws Exception {
        String article = vendor.server.baseUrl() + "/stire/" + id;
        // The payload is a "notification" string holding "n", the visible item, and "e", which is
        // itself a JSON string. Here e is {"brand":"Politica"}, and the collapsed layout shows its
        // brand.
        JSONObject push = new JSONObject().put("n", new JSONObject().put("id", id).put("title", title)
                .put("description", "Detalii in articol").put("url", article)
                .put("image", vendor.server.baseUrl() + "/images/t_fill/story1.png"))
                .put("e", new JSONObject().put("brand", "Politica").toString());
        Bundle data = new Bundle();
        data.putString("notification", push.toString());
        // A fresh service is created for each delivery and called directly, then the main looper
        // is drained so that anything the handling posted there has run.
        Robolectric.buildService(AppMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    Notification shown(int id) {
        // The notification may be posted after deliver returns, so this waits for it by id.
        AppTestRunner.waitUntil(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aBreakingPushShowsTheCustomLayoutWithTheAppsLabelAndIconAndItsThumbnail() throws Exception {
        started("breaking-1");
        // The icon and label are set before the push arrives, so the notification built from it
        // carries them.
        TaboolaSdkPlus.getCoreProvider().getPushNotificationsManager()
                .setNotificationAppIconId(ro.selraria.social.stiripesurse.R.drawable.ic_launcher)
                .setNotificationAppNameLabel("Stiri");
        deliver(21, "Guvernul a demisionat");
        Notification notification = shown(21);
        assertEquals("Breaking News", notification.getChannelId());
        assertEquals(ro.selraria.social.stiripesurse.R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        // Applying the RemoteViews inflates the collapsed layout, so its text views can be read.
        View collapsed = notification.contentView.apply(app, null);
        assertEquals("Guvernul a demisionat", text(collapsed, R.id.title));
        assertEquals("Stiri", text(collapsed, R.id.application_name));
        assertEquals("Politica", text(collapsed, R.id.brand));
        assertEquals("Breaking", text(collapsed, R.id.content_text));
        // The thumbnail arrives after the notification is first shown, so each check fetches the
        // notification again and inflates its expanded view until the image is a bitmap.
        AppTestRunner.waitUntil(() -> ((ImageView) shadowOf(manager).getNotification(21).bigContentView.apply(app, null)
                .findViewById(R.id.content_img)).getDrawable() instanceof BitmapDrawable);
        assertTrue(SdkPlusCoreTest.eventTypes(vendor.server).contains("PushBrkngRcvd"));
        AppTestRunner.waitUntil(() -> vendor.server.requests("/kusto").stream().anyMatch(request -> request.body.contains("PushBrkngRcvd")));
        // The Kusto record of the receipt carries the title and the channel the notification was
        // shown on.
        JSONObject kusto = vendor.server.requests("/kusto").stream().filter(request -> request.body.contains("PushBrkngRcvd")).findFirst().get().json();
        assertEquals("Guvernul a demisionat", kusto.getString("notificationTitle"));
        assertEquals("Breaking News", kusto.getString("channelId"));
    }

    @Test
    public void theNativeLayoutShowsTheBigPicture() throws Exception {
        started("breaking-native");
        deliver(22, "Alegeri anticipate");
        Notification notification = shown(22);
        // The native layout sets no custom view; title, sub text and picture go into the standard
        // extras.
        assertNull(notification.contentView);
        assertEquals("Alegeri anticipate", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aTapTracksItOpensTheArticleAndCancelsTheNotificationOrWithoutNetworkSaysSo() throws Exception {
        started("breaking-1");
        deliver(23, "Vot in Parlament");
        PendingIntent tap = shown(23).contentIntent;
        tap.send();
        // The tap starts an intent that resolves to PushNotificationClickActivity, which is then
        // run with that intent.
        Intent clicked = shadowOf(app).getNextStartedActivity();
        assertEquals(PushNotificationClickActivity.class.getName(),
                app.getPackageManager().resolveActivity(clicked, 0).activityInfo.name);
        PushNotificationClickActivity activity = Robolectric.buildActivity(PushNotificationClickActivity.class, clicked).setup().get();
        // The click activity opens the article URL and the notification is cancelled. The article
        // request and the tap event follow asynchronously.
        assertEquals(vendor.server.baseUrl() + "/stire/23", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(manager).getNotification(23));
        AppTestRunner.waitUntil(() -> !vendor.server.requests("/stire/23").isEmpty());
        AppTestRunner.waitUntil(() -> SdkPlusCoreTest.eventTypes(vendor.server).contains("PushBrkngTap"));

        deliver(24, "Fara retea");
        // The network goes down after delivery but before the tap, so the tap finds no connection:
        // a toast is shown and notification 24 stays.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        shown(24).contentIntent.send();
        Robolectric.buildActivity(PushNotificationClickActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(manager).getNotification(24));
    }

    @Test
    public void aDismissalSendsItsEvent() throws Exception {
        started("breaking-1");
        deliver(25, "Summit european");
        shown(25).deleteIntent.send();
        // Drains the main looper so the dismissal handler has run before the wait for its event.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestRunner.waitUntil(() -> SdkPlusCoreTest.eventTypes(vendor.server).contains("PushBrkngDsmssd"));
    }

    @Test
    public void aNewTokenIsStoredAndRegisteredWithThePushSdk() {
        started("breaking-1");
        Robolectric.buildService(AppMessagingService.class).create().get().onNewToken("token-3");
        // The token is stored locally at once, while its registration with the second server is
        // awaited.
        assertEquals("token-3", app.getSharedPreferences("push_notifications_local_storage", 0)
                .getString("push_notifications_firebase_token", null));
        AppTestRunner.waitUntil(() -> hoood.server.requests("/users").stream().anyMatch(request -> request.body.contains("token-3")));
    }

    @Test
    public void noPushIsShownWithoutThePackagesApiKeyOrWhileFrequentCrashesBlockPush() throws Exception {
        // With the breaking-nokey config no notification appears, and the second server receives
        // neither its config request nor a user registration.
        started("breaking-nokey");
        deliver(26, "Fara cheie");
        CyratraCoreTest.settle();
        assertNull(shadowOf(manager).getNotification(26));
        assertTrue(hoood.server.requests("/config/stiripesurse-android.json").isEmpty() && hoood.server.requests("/users").isEmpty());

        started("breaking-1");
        // A crash timestamp of now in the exception store is enough for this push to be dropped
        // and reported as PushBrkngFld.
        app.getSharedPreferences("com.cyratra.android.reader.EXCEPTION_PREFERENCES_KEY", 0).edit()
                .putLong("last_crash_timestamp", System.currentTimeMillis()).commit();
        deliver(27, "Blocat");
        CyratraCoreTest.settle();
        assertNull(shadowOf(manager).getNotification(27));
        assertTrue(SdkPlusCoreTest.eventTypes(vendor.server).contains("PushBrkngFld"));
    }
}
