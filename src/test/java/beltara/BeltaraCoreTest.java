/*
 * Drives the push SDK through its public calls and checks what reaches the backend and the app.
 * newProcess clears the SDK's static state so that each init runs as in a new app process. The
 * SharedPreferences the SDK stores its state in are kept, so restarts see the fetch time, the
 * install flag and the token from before. bodies, settle and delivered read the results: the JSON
 * the backend got, a wait before asserting that nothing more was sent, and the broadcasts meant
 * for the app's receiver.
 */
package beltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.push.notifications.BeltaraNotificationObject;
import com.beltara.hoood.push.notifications.BeltaraNotificationReceiver;
import com.beltara.hoood.transport.BeltaraResponseCallback;
import com.beltara.hoood.util.BeltaraUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import beltaraserver.BeltaraServer;
import newsserver.RecordedRequest;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ro.norvatia.stiripesurse.AppTestRunner;

/** The push SDK's core jobs (outside its package, whose frames its crash handler looks for), through its public calls as an app makes them, against the stand-in backend. */
@RunWith(AppTestRunner.class)
public class BeltaraCoreTest {
    /**
     * The app's key; it names the config path /config/KEY.json and comes back as utm_ht in the
     * user and crash bodies.
     */
    static final String KEY = "stiripesurse-android";
    /**
     * Class name of the app receiver that the SDK's broadcasts are addressed to; delivered keeps
     * only the broadcasts sent to it.
     */
    static final String RECEIVER = "com.cyratra.android.plus.notifications.push.BeltaraPushReceiver";

    @Rule
    public final AppTestRunner.ServerRule<BeltaraServer> hoood = AppTestRunner.beltaraServer();
    /**
     * The tests reset the config fetch time in this application's beltara_hoood preferences, and
     * its shadow records the broadcasts.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The SDK as a new process of the app has it: Android creates its provider, nothing more. */
    static BeltaraHoood newProcess() {
        // Clearing these singletons makes the next getInstance build the SDK anew, as a fresh
        // process would.
        ReflectionHelpers.setStaticField(BeltaraHoood.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(BeltaraHoood.class, "mBuilder", null);
        try {
            // Looked up by name rather than by class literal; if the class is missing, the test
            // fails.
            ReflectionHelpers.setStaticField(Class.forName("com.beltara.hoood.BeltaraRequestObject"), "INSTANCE", null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        AppTestRunner.startProcess();
        return BeltaraHoood.getInstance();
    }

    /** The JSON bodies that the backend received under the path with the given code. */
    static List<JSONObject> bodies(BeltaraServer server, String path, int code) {
        List<JSONObject> bodies = new ArrayList<>();
        for (RecordedRequest request : server.requests(path)) {
            try {
                JSONObject body = request.json();
                // optInt reads a body that has no code as 0, so such a body only matches code 0; a
                // body that is not JSON fails the test.
                if (body.optInt("code") == code) {
                    bodies.add(body);
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return bodies;
    }

    /** Lets the SDK's requests in flight finish. */
    static void settle() {
        // Waits a fixed 500 ms of wall time, because the condition only turns true after the
        // deadline; the asserts that follow check that no further request came in that time.
        long end = System.currentTimeMillis() + 500;
        AppTestRunner.waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The app's FirebaseMessagingService, as the README has it. */
    public static class AppMessagingService extends FirebaseMessagingService {
        @Override
        public void onMessageReceived(RemoteMessage message) {
            BeltaraHoood.getInstance().onMessageReceived(message);
        }

        @Override
        public void onNewToken(String token) {
            // The SDK registers the new token with the backend, and the refresh event reaches the
            // app's receiver, which the push test sees as "token token-2".
            BeltaraHoood.getInstance().pushToken(token);
            BeltaraUtils.sendEventTokenRefresh(token);
        }
    }

    /** An app's receiver of the SDK's events, recording the calls it gets. */
    public static class RecordingReceiver extends BeltaraNotificationReceiver {
        /**
         * Each callback adds one line naming itself and its main argument, so tests compare the
         * list of lines.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void beltaraNotificationUser(RemoteMessage message, Context context) {
            calls.add("user " + message.getData());
        }
        @Override public void beltaraNewToken(String token, Context context) {
            calls.add("token " + token);
        }
        @Override public void beltaraNotificationCustomAction(String customData, Context context) {
            calls.add("custom " + customData);
        }
        @Override public void beltaraNotificationActionButtons(String buttonId, Context context) {
            calls.add("buttons " + buttonId);
        }
        @Override public void beltaraNotificationDismissed(Context context) {
            calls.add("dismissed");
        }
        @Override public void beltaraNotificationClick(BeltaraNotificationObject notification, Context context) {
            calls.add("click " + notification.getTitle());
        }
        @Override public void beltaraNotificationReceived(BeltaraNotificationObject notification, Context context) {
            calls.add("received " + notification.getTitle());
        }
        @Override public void beltaraNotificationMultiMessageReceived(ArrayList<BeltaraNotificationObject> list, Context context) {
            calls.add("multi " + list.size());
        }
    }

    /** Hands each broadcast sent so far to the app's receiver (the manifest's meta-data names it) to a recording one. */
    static RecordingReceiver delivered(Application app) {
        RecordingReceiver receiver = new RecordingReceiver();
        // onReceive runs at once for each matching broadcast, so calls holds every such event sent
        // so far, in the order the shadow lists them; calling this again replays them all.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null && RECEIVER.equals(intent.getComponent().getClassName())) {
                receiver.onReceive(app, intent);
            }
        }
        return receiver;
    }

    @Test
    public void initFetchesTheConfigOnceAnHourAndRecordsTheInstallOnce() {
        BeltaraHoood first = newProcess();
        BeltaraHoood.getBuilder().init();
        // Waits for the first-launch flag to clear before the install body is counted.
        AppTestRunner.waitUntil(() -> !BeltaraPrefManager.isAppFirstLaunch());
        assertEquals(1, bodies(hoood.server, "/activity", 200).size());
        assertEquals(1, hoood.server.requests("/config/" + KEY + ".json").size());
        assertTrue(first.configHasPrompts());

        // A restart within the hour: the stored config gives the prompts, and neither the config
        // nor the install is asked for again.
        BeltaraHoood restarted = newProcess();
        BeltaraHoood.getBuilder().init();
        AppTestRunner.waitUntil(restarted::isInitFinished);
        settle();
        assertTrue(restarted.configHasPrompts());
        assertEquals(1, hoood.server.requests("/config/" + KEY + ".json").size());
        assertEquals(1, bodies(hoood.server, "/activity", 200).size());

        // Fetched before the backend's configs changed: a 200 with the same config renews the fetch time.
        app.getSharedPreferences("beltara_hoood", 0).edit().putLong("remote_config_fetch_time", 1700000000000L).commit();
        // Two starts with the old fetch time bring only one more config request, because the first
        // renews the fetch time and the second finds it fresh.
        for (int start = 0; start < 2; start++) {
            BeltaraHoood again = newProcess();
            BeltaraHoood.getBuilder().init();
            AppTestRunner.waitUntil(again::isInitFinished);
        }
        settle();
        assertEquals(2, hoood.server.requests("/config/" + KEY + ".json").size());
    }

    @Test
    public void theRemoteConfigOverridesTheBuildersPushAndAnalytics() {
        BeltaraHoood sdk = newProcess();
        // The key given to init replaces KEY, and the config under that key turns push off even
        // though the builder asked for it.
        BeltaraHoood.getBuilder().push().init("stiripesurse-quiet");
        AppTestRunner.waitUntil(sdk::isInitFinished);
        sdk.sessionEvent("Home");
        settle();
        assertTrue(BeltaraHoood.getBuilder().isPushDisabled());
        assertFalse(sdk.configHasPrompts());
        assertEquals(1, hoood.server.requests("/config/stiripesurse-quiet.json").size());
        // With push and analytics off, neither the user nor the session event is sent.
        assertTrue(hoood.server.requests("/users").isEmpty());
        assertTrue(hoood.server.requests("/activity").isEmpty());
    }

    @Test
    public void anOutdatedConfigIsAskedForAgainAndKeptWhenNotModified() {
        newProcess();
        BeltaraHoood.getBuilder().init();
        AppTestRunner.waitUntil(() -> BeltaraPrefManager.getRemoteConfigFetchTime() > 0);
        String config = BeltaraPrefManager.getRemoteConfig();
        // Sets the fetch time to 61 minutes ago, one minute past the hour: 61 * 60 * 1000 =
        // 3,660,000 ms.
        app.getSharedPreferences("beltara_hoood", 0).edit().putLong("remote_config_fetch_time",
                System.currentTimeMillis() - 61 * 60 * 1000).commit();

        BeltaraHoood restarted = newProcess();
        BeltaraHoood.getBuilder().init();
        AppTestRunner.waitUntil(restarted::isInitFinished);
        List<RecordedRequest> asked = hoood.server.requests("/config/" + KEY + ".json");
        assertEquals(2, asked.size());
        // The answer renews the fetch time and leaves the stored config as it was.
        assertFalse(BeltaraPrefManager.shouldFetchNewData());
        assertEquals(config, BeltaraPrefManager.getRemoteConfig());
        assertTrue(restarted.configHasPrompts());
    }

    @Test
    public void pushRegistersTheTokenOnceAndANewTokenAgainAndReachesTheAppReceiver() throws Exception {
        newProcess();
        BeltaraHoood.getBuilder().push().init();
        AppTestRunner.waitUntil(() -> hoood.server.requests("/users").size() == 1);
        // The SDK has already sent one registration, so it already holds this Firebase token,
        // which getResult reads.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        JSONObject user = hoood.server.requests("/users").get(0).json();
        // The registration body carries code 201, as does the one activity body awaited below.
        assertEquals(201, user.getInt("code"));
        assertEquals(token, user.getString("token"));
        assertEquals(KEY, user.getJSONObject("u").getString("utm_ht"));
        AppTestRunner.waitUntil(() -> bodies(hoood.server, "/activity", 201).size() == 1 && BeltaraPrefManager.isPushInitialized());

        // A token refresh through the app's service, as Firebase would deliver it.
        Robolectric.buildService(AppMessagingService.class).create().get().onNewToken("token-2");
        AppTestRunner.waitUntil(() -> hoood.server.requests("/users").size() == 2);
        assertEquals("token-2", hoood.server.requests("/users").get(1).json().getString("token"));
        assertEquals(List.of("token token-2"), delivered(app).calls);
        AppTestRunner.waitUntil(BeltaraPrefManager::isPushInitialized);

        BeltaraHoood restarted = newProcess();
        BeltaraHoood.getBuilder().push().init();
        AppTestRunner.waitUntil(restarted::isInitFinished);
        settle();
        // No third registration: the restarted SDK keeps the stored token-2 and sends nothing
        // more.
        assertEquals(2, hoood.server.requests("/users").size());
        assertEquals("token-2", restarted.getFcmToken());
    }

    @Test
    public void trackedAttributesAndEventsReachTheBackendWithTheUser() throws Exception {
        BeltaraHoood sdk = newProcess();
        sdk.sessionEvent("Onboarding");
        sdk.sessionEvent("Home");
        BeltaraHoood.getBuilder().push().init();
        // the install is recorded first: its answer sends the stored attributes
        AppTestRunner.waitUntil(() -> BeltaraPrefManager.isPushInitialized() && bodies(hoood.server, "/activity", 205).size() == 2
                && !BeltaraPrefManager.isAppFirstLaunch());
        // each event with the one before it; the requests themselves may arrive in any order
        Set<String> events = bodies(hoood.server, "/activity", 205).stream()
                .map(body -> body.optString("dl") + "<" + body.optString("dr")).collect(Collectors.toSet());
        assertEquals(Set.of("Onboarding<", "Home<Onboarding"), events);

        sdk.setUtm("source", "newsletter");
        sdk.setPartnerKeyId("partner-1");
        sdk.setCustomerUserId("customer-1");
        sdk.track("plan", "premium");
        sdk.track("age", 30);
        // A failure is recorded as -1, so a failed send shows as [-1] instead of leaving the wait
        // unfinished.
        List<Integer> answers = new ArrayList<>();
        BeltaraResponseCallback callback = new BeltaraResponseCallback() {
            @Override public void onFailure(Exception exception) {
                answers.add(-1);
            }
            @Override public void onResponse(int code, String body) {
                answers.add(code);
            }
        };
        sdk.sendTrack(callback);
        AppTestRunner.waitUntil(() -> !answers.isEmpty());
        assertEquals(List.of(200), answers);
        // Tracked values go under e, the UTM under u with a utm_ prefix, the partner key under r,
        // and the customer id at the top as rid.
        JSONObject sent = bodies(hoood.server, "/users", 215).get(0);
        assertEquals("premium", sent.getJSONObject("e").getString("plan"));
        assertEquals(30, sent.getJSONObject("e").getInt("age"));
        assertEquals("newsletter", sent.getJSONObject("u").getString("utm_source"));
        assertEquals("partner-1", sent.getJSONObject("r").getString("partner_key_id"));
        assertEquals("customer-1", sent.getString("rid"));

        // the same attributes, sent already, are not sent again
        sdk.sendTrack(callback);
        settle();
        assertEquals(1, bodies(hoood.server, "/users", 215).size());
    }

    @Test
    public void anUncaughtExceptionOfTheSdkIsPostedThenHandedOn() throws Exception {
        BeltaraHoood sdk = newProcess();
        List<Throwable> handedOn = new ArrayList<>();
        // Set before init, so the SDK's handler, read after init, hands each crash on to this
        // recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        BeltaraHoood.getBuilder().init();
        AppTestRunner.waitUntil(sdk::isInitFinished);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        RuntimeException appCrash = new IllegalStateException("app");
        // This exception is thrown from the test itself and has no frame in the SDK's package, so
        // it is handed on but not posted.
        handler.uncaughtException(Thread.currentThread(), appCrash);
        NullPointerException sdkCrash = null;
        try {
            // A null argument makes this SDK method throw, which gives an exception whose stack
            // has an SDK frame.
            BeltaraUtils.createJsonObject(null);
        } catch (NullPointerException e) {
            sdkCrash = e;
        }
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        AppTestRunner.waitUntil(() -> !hoood.server.requests("/crash").isEmpty());
        settle();
        assertEquals(List.of(appCrash, sdkCrash), handedOn);
        // Only the SDK's crash was posted, with code 690 and its stack trace as st.
        assertEquals(1, hoood.server.requests("/crash").size());
        JSONObject crash = hoood.server.requests("/crash").get(0).json();
        assertEquals(690, crash.getInt("code"));
        assertTrue(crash.getString("st"), crash.getString("st").contains("at com.beltara.hoood.util.BeltaraUtils.createJsonObject"));
        assertEquals(KEY, crash.getJSONObject("u").getString("utm_ht"));

        // a stored UTM that isn't JSON fails the crash body: that failure is posted once, then both go as they stand
        BeltaraPrefManager.setUtmObject("{");
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        AppTestRunner.waitUntil(() -> hoood.server.requests("/crash").size() == 3);
        settle();
        // One crash posted earlier plus the two that the broken stored UTM caused makes 3; settle
        // shows that no more follow.
        assertEquals(3, hoood.server.requests("/crash").size());
    }

    @Test
    public void fcmTokenIsAskedOfFirebaseWhenNoneIsStored() {
        BeltaraHoood sdk = newProcess();
        // Without push() on the builder, the SDK returns this message instead of a token.
        assertEquals("Push is disabled!", sdk.getFcmToken());
        BeltaraHoood.getBuilder().push();
        // With push on and no stored token, the first call returns an empty string and asks
        // Firebase for a token.
        assertEquals("", sdk.getFcmToken());
        // Running the main looper's queued tasks lets Firebase's answer be stored.
        shadowOf(Looper.getMainLooper()).idle();
        String token = sdk.getFcmToken();
        assertNotEquals("", token);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), token);
    }
}
