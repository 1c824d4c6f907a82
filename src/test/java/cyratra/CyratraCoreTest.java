/*
 * Tests the recommendation SDK's core in three areas: the persisted mobile-events queue, the
 * global uncaught-exception handler, and a publisher's remote config with its kill switch. start()
 * begins a fresh process through AppTestRunner and then builds the core on first request. event()
 * builds a mobile event with fixed data, including a non-ASCII section, and the server side checks
 * that data field by field. settle() is a fixed half-second wait for checks that must see that
 * nothing more was sent.
 */
package cyratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyratra.androidinternal.ITaboolaImpl;
import com.cyratra.androidinternal.PublisherInfo;
import com.cyratra.androidinternal.SdkCore;
import com.cyratra.androidinternal.Taboola;
import com.cyratra.androidinternal.api.TBRecommendationRequestCallback;
import com.cyratra.androidinternal.api.TBRecommendationsRequest;
import com.cyratra.androidinternal.api.TBRecommendationsResponse;
import com.cyratra.androidinternal.api.TBPlacementRequest;
import com.cyratra.androidinternal.api.TaboolaApi;
import com.cyratra.androidinternal.global_components.eventsmanager.events.TaboolaMobileEvent;
import com.cyratra.androidinternal.global_components.gueh.TaboolaExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyratraserver.CyratraServer;
import newsserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ro.norvatia.stiripesurse.AppTestRunner;

/** The recommendations SDK's core, each test in a process of its own (see AppTestRunner), against the vendor's stand-in servers. */
@RunWith(AppTestRunner.class)
public class CyratraCoreTest {
    /**
     * The server field is replaced during the events test after a stop, so later reads of
     * vendor.server go to the restarted server.
     */
    @Rule
    public final AppTestRunner.ServerRule<CyratraServer> vendor = AppTestRunner.cyratraServer();
    final Application app = RuntimeEnvironment.getApplication();

    /** The process's start: Android creates the SDK's provider; the core is built when first asked for. */
    static ITaboolaImpl start() {
        AppTestRunner.startProcess();
        return Taboola.getTaboolaImpl();
    }

    /** Lets the requests in flight finish. */
    static void settle() {
        // The wait is fixed rather than tied to a condition, so counts taken after it can confirm
        // that no extra request arrived.
        long end = System.currentTimeMillis() + 500;
        AppTestRunner.waitUntil(() -> System.currentTimeMillis() > end);
    }

    static TaboolaMobileEvent event(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("article", "42");
        // The non-ASCII value is compared on arrival, so a change in the body's character encoding
        // would fail the test.
        data.put("section", "Știri");
        return new TaboolaMobileEvent(type, data);
    }

    @Test
    public void mobileEventsReachTheEventsEndpointInOrderAndWaitQueuedWhileTheyCant() throws Exception {
        // With the server down, every send fails, and the events stay in the persisted queue.
        vendor.server.stop();
        ITaboolaImpl core = start();
        // an event that an earlier process of the app left queued, before the queue is first read
        TaboolaMobileEvent left = event("pushShown");
        left.setPublisherId("sdk-tester");
        left.setApiKey("key-1");
        // The queue is written directly as a JSON array holding the event's string form. This
        // needs the event's toString to be the same form the manager reads back.
        app.getSharedPreferences("taboola_events_manager", 0).edit().putString("queue", "[" + left + "]").commit();
        Taboola.init(new PublisherInfo("sdk-tester").setApiKey("key-1"));
        core.reportTaboolaEvent(null, event("pushReceived"));
        AppTestRunner.waitUntil(() -> app.getSharedPreferences("taboola_events_manager", 0)
                .getString("queue", "").contains("pushReceived"));
        // its send has failed before the server is back
        AppTestRunner.waitUntil(() -> !ReflectionHelpers.<Boolean>getField(core.getEventsManager(), "mSending"));
        // an event that is not valid (its type is too long) waits behind it, and is dropped in its turn
        core.reportTaboolaEvent(null, event("pushReceivedTooLongAType"));
        AppTestRunner.waitUntil(() -> !ReflectionHelpers.<Boolean>getField(core.getEventsManager(), "mSending"));

        // The server is restarted on the port from the cyratra.port system property.
        vendor.server = CyratraServer.start(Integer.getInteger("cyratra.port"));
        // This event makes the manager send again. Exactly three arrive, in queue order: the one
        // left over, pushReceived and pushClicked. The too-long type is dropped.
        core.reportTaboolaEvent(null, event("pushClicked"));
        AppTestRunner.waitUntil(() -> vendor.server.requests("/events").size() == 3);
        List<String> types = new ArrayList<>();
        for (RecordedRequest request : vendor.server.requests("/events")) {
            JSONObject event = request.json();
            JSONObject data = new JSONObject(event.getString("data"));
            assertEquals("key-1", event.getString("apiKey"));
            assertEquals("sdk-tester", data.getString("publisher"));
            assertEquals("42", data.getString("article"));
            assertEquals("Știri", data.getString("section"));
            assertEquals("2.10.0", data.getString("sdk_version"));
            types.add(event.getString("eventType"));
        }
        assertEquals(List.of("pushShown", "pushReceived", "pushClicked"), types);
        // Once everything is sent, the persisted queue is empty ("[]").
        AppTestRunner.waitUntil(() -> app.getSharedPreferences("taboola_events_manager", 0).getString("queue", "").equals("[]"));
    }

    @Test
    public void anUncaughtExceptionGoesToKibanaAndTheRegisteredHandlersThenToTheDefault() throws Exception {
        AppTestRunner.startProcess();
        List<Throwable> handedOn = new ArrayList<>();
        // The default handler is set before the core is built, so the SDK's handler is installed
        // on top of it and passes exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            Taboola.getTaboolaImpl();
            List<Throwable> registered = new ArrayList<>();
            new SdkCore().registerTaboolaExceptionHandler(new TaboolaExceptionHandler() {
                @Override
                public void handle(Thread thread, Throwable throwable) {
                    registered.add(throwable);
                }
            });
            // From here on, the default handler is the SDK's.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            RuntimeException sdkCrash = null;
            try {
                // Null data throws inside the SDK (from setData, as the report shows), which gives
                // an exception whose stack lies in SDK code.
                new TaboolaMobileEvent("pushReceived", null);
            } catch (NullPointerException e) {
                sdkCrash = e;
            }
            handler.uncaughtException(Thread.currentThread(), sdkCrash);
            // The same SDK exception is passed twice, yet only one crash report is expected, and
            // registered handlers see it once.
            handler.uncaughtException(Thread.currentThread(), sdkCrash);
            RuntimeException appCrash = new IllegalStateException("app");
            // An app exception is not reported to the crash endpoint, but it still reaches the
            // registered handlers and the previous default.
            handler.uncaughtException(Thread.currentThread(), appCrash);

            AppTestRunner.waitUntil(() -> !vendor.server.requests("/kibana/sdk_gueh_exception").isEmpty());
            String report = vendor.server.requests("/kibana/sdk_gueh_exception").get(0).json().getString("stack_trace");
            assertTrue(report, report.contains("TaboolaMobileEvent.setData"));
            assertEquals(List.of(sdkCrash, appCrash), registered);
            // The previous default receives all three, including the repeated one.
            assertEquals(List.of(sdkCrash, sdkCrash, appCrash), handedOn);
            settle();
            assertEquals(1, vendor.server.requests("/kibana").size());
        } finally {
            // Resetting the default handler keeps the test's lambda from outliving it.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void thePublishersRemoteConfigIsAppliedAndItsKillSwitchStopsRecommendations() {
        ITaboolaImpl core = start();
        assertTrue(core.getGlobalExceptionHandler().isEnabled());
        // The remote config for "sdk-tester-quiet" turns off the exception handler and turns on
        // the kill switch for that publisher only.
        TaboolaApi.getInstance().init(app, "sdk-tester-quiet", "key-1");
        AppTestRunner.waitUntil(() -> !core.getGlobalExceptionHandler().isEnabled());
        // With the handler off, the default handler is back to null, which was its value before
        // the core installed its own.
        assertNull(Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(core.isKillSwitchEnabled("sdk-tester-quiet"));
        assertFalse(core.isKillSwitchEnabled("sdk-tester"));

        List<Throwable> failures = new ArrayList<>();
        TaboolaApi.getInstance().fetchRecommendations(new TBRecommendationsRequest("https://example.org/article", "text")
                .addPlacementRequest(new TBPlacementRequest("article", 2)), new TBRecommendationRequestCallback() {
                    @Override
                    public void onRecommendationsFetched(TBRecommendationsResponse response) {
                    }

                    @Override
                    public void onRecommendationsFailed(Throwable throwable) {
                        failures.add(throwable);
                    }
                });
        // The failure is read right after the call without waiting, so the kill switch reports it
        // during fetchRecommendations itself, and no /api request is made.
        assertTrue(failures.get(0).getMessage(), failures.get(0).getMessage().contains("kill switch"));
        assertTrue(vendor.server.requests("/api").isEmpty());
    }
}
