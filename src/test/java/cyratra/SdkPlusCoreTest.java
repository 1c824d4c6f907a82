/*
 * Tests start the SDK+ core through TaboolaSdkPlus.init for publisher "sdk-tester" and a chosen
 * config id, and init waits until the Started callback has recorded either a core or a failure.
 * SdkPlusPushTest reuses both init and eventTypes. Each test first calls
 * AppTestRunner.startProcess, then checks the outcome against the vendor server's recorded
 * requests, shared preference stores, WorkManager and broadcast intents. The default locale is
 * saved per instance and restored after each test, since one test changes it.
 */
package cyratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.cyratra.android.plus.core.CoreInitCallback;
import com.cyratra.android.plus.core.CoreUtil;
import com.cyratra.android.plus.core.PlusFeature;
import com.cyratra.android.plus.core.SdkPlusCore;
import com.cyratra.android.plus.core.SdkPlusPublisherInfo;
import com.cyratra.android.plus.core.SharedBridgeInternal;
import com.cyratra.android.plus.core.TaboolaSdkPlus;
import com.cyratra.android.plus.core.kill_switch.FrequentCrashBlockConfig;
import com.cyratra.android.plus.core.kill_switch.SdkPlusExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cyratraserver.CyratraServer;
import newsserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ro.norvatia.stiripesurse.AppTestRunner;

/** SDK+'s core as an app starts it, each test in a process of its own, against the stand-in config CDN and vendor servers. */
@RunWith(AppTestRunner.class)
public class SdkPlusCoreTest {
    /**
     * The config file fetched for id breaking-1. Counting its requests shows whether a start went
     * to the network or used the cache.
     */
    static final String CONFIG = "/cdn/mobile-config/sdk-tester/v2_0/breaking-1/config.json";
    @Rule
    public final AppTestRunner.ServerRule<CyratraServer> vendor = AppTestRunner.cyratraServer();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes it, so restoreLocale can
     * put it back.
     */
    final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** What the callback heard. */
    static class Started implements CoreInitCallback {
        SdkPlusCore core;
        Throwable failure;

        @Override
        public void onCoreInitSuccessful(SdkPlusCore sdkPlusCore) {
            core = sdkPlusCore;
        }

        @Override
        public void onCoreInitFailed(Throwable throwable) {
            failure = throwable;
        }
    }

    /** The app's start of SDK+ for the publisher and config, once the callback heard. */
    static Started init(String configId, PlusFeature... features) {
        SdkPlusPublisherInfo publisher = new SdkPlusPublisherInfo();
        publisher.setPublisherName("sdk-tester");
        publisher.setConfigId(configId);
        publisher.setActiveFeatures(features);
        Started started = new Started();
        TaboolaSdkPlus.init(RuntimeEnvironment.getApplication(), publisher, started);
        // Returns as soon as either field is set. The field left null tells the caller which way
        // the start went.
        AppTestRunner.waitUntil(() -> started.core != null || started.failure != null);
        return started;
    }

    @Test
    public void initRefusesAnInvalidConfigAndTakesAValidOneWithTheStringsOfTheLanguageAndSimCountry() {
        AppTestRunner.startProcess();
        Locale.setDefault(new Locale("ro", "RO"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("md");
        // Both ids fail the start, and neither leaves a config cached under tb_current_config.
        for (String invalid : List.of("broken", "nocore")) {
            Throwable failure = init(invalid).failure;
            assertTrue(failure.getMessage(), failure.getMessage().contains("config is invalid"));
        }
        assertNull(app.getSharedPreferences("core_local_storage", 0).getString("tb_current_config", null));

        SdkPlusCore core = init("breaking-1").core;
        assertEquals("Ultima ora (MD)", core.getLocalizationStrings().getBreaking());
        assertEquals("24", core.getLocalizationStrings().getLocalizationStringsMap().get("push_notification_ttl_hours"));
        assertEquals("Stiri Pe Surse RO", core.getLocalizedPublisherName());
        assertEquals("key-1", core.getSdkPlusConfig().getCoreConfig().getTaboolaApiKey());
        // Three starts, two refused and one accepted, made three localization requests between
        // them.
        assertEquals(3, vendor.server.requests("/cdn/mobile-config/sdk-tester/localization.json").size());
    }

    @Test
    public void aSecondStartTakesTheCachedConfigRefreshesItAndKeepsTheRefreshScheduled() throws Exception {
        AppTestRunner.startProcess();
        init("breaking-1");
        assertEquals(1, vendor.server.requests(CONFIG).size());
        List<WorkInfo> refresh = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sdk_plus_config_refresh").get();
        assertEquals(WorkInfo.State.ENQUEUED, refresh.get(0).getState());

        // With the server down, the second start still gets a core, so that core must come from
        // the config cached by the first start.
        vendor.server.stop();
        assertNotNull(init("breaking-1").core);
        // A new server on the same port, taken from the cyratra.port property, so the SDK's URLs
        // reach it again. The wait below shows that the third start requests the config anew.
        vendor.server = CyratraServer.start(Integer.getInteger("cyratra.port"));
        init("breaking-1");
        AppTestRunner.waitUntil(() -> !vendor.server.requests(CONFIG).isEmpty());
    }

    @Test
    public void eventsGoToTheEventsEndpointKustoAndTheApp() throws Exception {
        AppTestRunner.startProcess();
        init("breaking-1");
        AppTestRunner.waitUntil(() -> !vendor.server.requests("/events").isEmpty() && !vendor.server.requests("/kusto").isEmpty());
        JSONObject event = vendor.server.requests("/events").get(0).json();
        assertEquals("NotifCfgRefresh", event.getString("eventType"));
        assertEquals("key-1", event.getString("apiKey"));
        // data holds a JSON document as a string, so it is parsed a second time.
        assertEquals("Stiri Pe Surse", new JSONObject(event.getString("data")).getString("publisher"));
        assertEquals("NotifCfgRefresh", vendor.server.requests("/kusto").get(0).json().getString("eventName"));
        Intent broadcast = null;
        // Keeps the last broadcast with the analytics action, should several have been sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("tb.analytics.action.name".equals(intent.getAction())) {
                broadcast = intent;
            }
        }
        assertEquals("NotifCfgRefresh", broadcast.getStringExtra("key_event_name"));
        assertEquals("breaking_a", new JSONObject(broadcast.getStringExtra("key_user_properties")).getString("configVariant"));
    }

    @Test
    public void fiveCrashesOfSdkPlusWithinThePeriodBlockPushAndReachKustoAtTheNextStartWithKustoOn() throws Exception {
        // The finally clears the default uncaught handler that SDK+ registered, so that handler
        // does not outlive this test.
        try {
            AppTestRunner.startProcess();
            init("breaking-1");
            // Kusto sampling is off while the crashes happen, so they reach Kusto only after the
            // restart below turns it on.
            kusto(false);
            FrequentCrashBlockConfig defaults = new FrequentCrashBlockConfig();
            StackTraceElement[] sdkPlusFrames = null;
            // A real exception thrown inside CoreUtil supplies stack frames of SDK+ code. Each
            // crash below is given these frames, so it looks as if it was raised there.
            try {
                CoreUtil.getLocalizedPublisherName(null, app, null);
            } catch (NullPointerException e) {
                sdkPlusFrames = e.getStackTrace();
            }
            // its crash handler is registered from a worker thread, through the main thread
            CyratraCoreTest.settle();
            // Checked before each crash: push is not blocked after crashes one to four, and is
            // blocked only after the fifth.
            for (int i = 1; i <= 5; i++) {
                assertFalse(SdkPlusExceptionHandler.isPushBlocked(app, defaults));
                RuntimeException crash = new IllegalStateException("crash " + i);
                crash.setStackTrace(sdkPlusFrames);
                // Handed straight to the handler rather than thrown, so the test thread keeps
                // running.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            }
            assertTrue(SdkPlusExceptionHandler.isPushBlocked(app, defaults));
            AppTestRunner.waitUntil(() -> vendor.server.requests("/kibana/sdk_gueh_exception").size() == 5
                    && eventTypes(vendor.server).contains("FrqntCrshBlkd"));

            // Written before the restart, so the next start reads Kusto as on and sends the five
            // stored crashes there.
            kusto(true);
            AppTestRunner.startProcess();
            init("breaking-1");
            AppTestRunner.waitUntil(() -> vendor.server.requests("/kusto").stream().filter(request -> request.body.contains("UncaughtException")).count() == 5);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    /** Whether this device's sampling sends SDK+'s analytics to Kusto. */
    void kusto(boolean on) {
        // commit writes synchronously, so the value is stored before the next step runs.
        app.getSharedPreferences("shared_local_storage", 0).edit().putBoolean("is_kibana_analytics_enabled", on).commit();
    }

    /** The types of the mobile events that reached the server. */
    static List<String> eventTypes(CyratraServer server) {
        List<String> types = new ArrayList<>();
        for (RecordedRequest request : server.requests("/events")) {
            // The leading .* is greedy, so the last eventType in a body wins; a body without one
            // does not match and is returned whole. For
            // {"eventType":"NotifCfgRefresh","apiKey":"key-1"} the result is NotifCfgRefresh.
            types.add(request.body.replaceAll(".*\"eventType\":\"([^\"]*)\".*", "$1"));
        }
        return types;
    }

    @Test
    public void clearingTheCacheEmptiesTheStores() {
        AppTestRunner.startProcess();
        init("breaking-1");
        assertFalse(app.getSharedPreferences("core_local_storage", 0).getAll().isEmpty());
        SharedBridgeInternal.clearSdkCache(app);
        for (String store : List.of("core_local_storage", "shared_local_storage", "com.cyratra.android.reader.EXCEPTION_PREFERENCES_KEY")) {
            assertTrue(store, app.getSharedPreferences(store, 0).getAll().isEmpty());
        }
        init("breaking-1");
        // Two requests: one from the first start and one from this start, because the cleared
        // cache left nothing to start from.
        assertEquals(2, vendor.server.requests(CONFIG).size());
    }
}
