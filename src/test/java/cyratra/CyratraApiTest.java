/*
 * Drives the native recommendations API the way an app would. initialised() starts the core
 * through CyratraCoreTest.start and inits the API singleton for the publisher "sdk-tester".
 * fetchArticleAndFeed sends one request for two placements and blocks on an Answer. The assertions
 * set response contents against the query strings and paths recorded by the server rule, which
 * serves this publisher under /api/sdk-tester. Further tests cover next batches, item views and
 * their visibility reports, click gating by the listener, client events, fetch failure, and
 * messages exchanged with a monitor app bound through the shadow application.
 */
package cyratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyratra.androidinternal.api.TBPlacement;
import com.cyratra.androidinternal.api.TBPlacementRequest;
import com.cyratra.androidinternal.api.TBRecommendationItem;
import com.cyratra.androidinternal.api.TBRecommendationRequestCallback;
import com.cyratra.androidinternal.api.TBRecommendationsRequest;
import com.cyratra.androidinternal.api.TBRecommendationsResponse;
import com.cyratra.androidinternal.api.TaboolaApi;

import java.util.ArrayList;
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

import ro.norvatia.stiripesurse.AppTestRunner;

/** The native API as an app uses it, each test in a process of its own, against the stand-in recommendations server. */
@RunWith(AppTestRunner.class)
public class CyratraApiTest {
    /**
     * The rule's server answers recommendation, notify, pixel and client-event requests, and
     * records each request for the assertions.
     */
    @Rule
    public final AppTestRunner.ServerRule<CyratraServer> vendor = AppTestRunner.cyratraServer();
    final Application app = RuntimeEnvironment.getApplication();

    /** The callback's answer, once it came. */
    static class Answer implements TBRecommendationRequestCallback {
        TBRecommendationsResponse response;
        Throwable failure;

        @Override
        public void onRecommendationsFetched(TBRecommendationsResponse response) {
            this.response = response;
        }

        @Override
        public void onRecommendationsFailed(Throwable throwable) {
            failure = throwable;
        }

        Answer await() {
            AppTestRunner.waitUntil(() -> response != null || failure != null);
            return this;
        }
    }

    /** The app's start: the SDK's provider, then TaboolaApi's init for the publisher. */
    static TaboolaApi initialised() {
        CyratraCoreTest.start();
        // init returns the same instance, which is what allows the chained inits in the first
        // test.
        return TaboolaApi.getInstance().init(RuntimeEnvironment.getApplication(), "sdk-tester", "key-1");
    }

    static Answer fetchArticleAndFeed(TaboolaApi api) {
        Answer answer = new Answer();
        // The path of the source URL becomes source.id ("/stire/1"). Placements are numbered in
        // the order they are added, so "article" is placement1 and its 300×200 thumbnail size goes
        // out as placement1.thumbnail.width=300.
        api.fetchRecommendations(new TBRecommendationsRequest("https://example.org/stire/1", "text")
                .addPlacementRequest(new TBPlacementRequest("article", 2).setThumbnailSize(300, 200))
                .addPlacementRequest(new TBPlacementRequest("feed", 3)), answer);
        return answer.await();
    }

    static List<String> names(TBPlacement placement) {
        List<String> names = new ArrayList<>();
        for (TBRecommendationItem item : placement.getItems()) {
            // Titles are read back from the item's title view, so these checks go through view
            // creation too.
            names.add(item.getTitleView(RuntimeEnvironment.getApplication()).getText().toString());
        }
        return names;
    }

    @Test
    public void twoPlacementsComeWithTheirCountsAndTheNextBatchIsRenamedAndRenumbered() {
        TaboolaApi api = initialised();
        assertTrue(api.isInitialized());
        // another publisher's init, then this one's again, makes this one the current publisher again
        api.init(app, "sdk-other", "key-2").init(app, "sdk-tester", "key-1");
        Map<String, TBPlacement> placements = fetchArticleAndFeed(api).response.getPlacementsMap();
        assertEquals(2, placements.get("article").getItems().size());
        assertEquals(List.of("Cum alegi o asigurare de calatorie", "Reteta zilei: ciorba de perisoare", "Oferte la laptopuri in decembrie"),
                names(placements.get("feed")));
        // Index 0 is the initial two-placement fetch. Each later request appends to this list.
        RecordedRequest request = vendor.server.requests("/api/sdk-tester/recommendations").get(0);
        assertEquals("key-1", request.query.get("app.apikey"));
        assertEquals("/stire/1", request.query.get("source.id"));
        assertEquals("300", request.query.get("placement1.thumbnail.width"));

        TBPlacement feed = placements.get("feed");
        // Worked naming: the first batch has id 0 and is named "feed". Its next batch comes back
        // as "feed 1" with id 1, and the one after that is requested as "feed 2".
        assertEquals(0, feed.getBatchId());
        Answer next = new Answer();
        api.getNextBatchForPlacement(feed, next);
        TBPlacement feed1 = next.await().response.getPlacementsMap().get("feed 1");
        RecordedRequest nextRequest = vendor.server.requests("/api/sdk-tester/recommendations").get(1);
        assertEquals("feed 1", nextRequest.query.get("placement1.name"));
        // A next batch for one placement sends only placement1.
        assertNull(nextRequest.query.get("placement2.name"));
        // The next-batch request carries a user.session value, which starts with "session-".
        assertTrue(nextRequest.query.get("user.session").startsWith("session-"));
        assertEquals(List.of("Cele mai citite stiri ale saptamanii", "Vacante la munte pentru familii", "Meciul de aseara, pe scurt"),
                names(feed1));
        assertEquals(1, feed1.getBatchId());

        // one request for the next batch of both, then each answered placement's own next batch
        Answer both = new Answer();
        // Worked sequence: this one request asks for "article 1" as placement1 and "feed 2" as
        // placement2. The answered "article 1" then gets its own request for "article 2", which is
        // request 3.
        api.getNextBatchForPlacements(both, placements.get("article"), feed1);
        Answer article2 = new Answer();
        api.getNextBatchForPlacement(both.await().response.getPlacementsMap().get("article 1"), article2);
        article2.await();
        List<RecordedRequest> asked = vendor.server.requests("/api/sdk-tester/recommendations");
        assertEquals("feed 2", asked.get(2).query.get("placement2.name"));
        assertEquals("article 2", asked.get(3).query.get("placement1.name"));
    }

    @Test
    public void itemViewsOnScreenShowTheirThumbnailAndReportThePlacementAvailableAndVisibleOnce() {
        Map<String, TBPlacement> placements = fetchArticleAndFeed(initialised()).response.getPlacementsMap();
        TBPlacement article = placements.get("article");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(screen);
        column.setOrientation(LinearLayout.VERTICAL);
        for (TBRecommendationItem item : article.getItems()) {
            // The thumbnails are attached at 300×200 inside an activity's content view, so the SDK
            // can see them laid out on screen.
            column.addView(item.getThumbnailView(screen), 300, 200);
            column.addView(item.getTitleView(screen));
        }
        screen.setContentView(column);
        AppTestRunner.waitUntil(() -> !vendor.server.requests("/api/sdk-tester/notify-visible").isEmpty());
        ImageView thumbnail = article.getItems().get(0).getThumbnailView(screen);
        AppTestRunner.waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        // The default thumbnail and the one requested at 100×150 both decode to a bitmap 160
        // pixels wide.
        assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        ImageView sized = placements.get("feed").getItems().get(0).getThumbnailView(screen, 100, 150);
        AppTestRunner.waitUntil(() -> sized.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) sized.getDrawable()).getBitmap().getWidth());
        // After the settling time, exactly one available report and one visible report are
        // expected, even after repeated layout passes.
        CyratraCoreTest.settle();
        assertEquals(1, vendor.server.requests("/api/sdk-tester/notify-available").size());
        assertEquals(1, vendor.server.requests("/api/sdk-tester/notify-visible").size());
        // The visible report's id starts with the placement's name.
        assertTrue(vendor.server.requests("/api/sdk-tester/notify-visible").get(0).query.get("id").startsWith("article-"));
    }

    @Test
    public void aClickFiresItsPixelReachesTheListenerAndOpensTheUrlOnlyWhenTheListenerLetsIt() throws Exception {
        TaboolaApi api = initialised();
        List<String> clicks = new ArrayList<>();
        // The listener answers from this queue. remove(0) yields false for the first click and
        // true for the second.
        List<Boolean> answers = new ArrayList<>(List.of(false, true));
        api.setOnClickListener((placementName, itemId, clickUrl, isOrganic) -> {
            clicks.add(placementName + " " + itemId + " " + isOrganic);
            return answers.remove(0);
        });
        TBRecommendationItem sponsored = fetchArticleAndFeed(api).response.getPlacementsMap().get("article").getItems().get(0);
        // The listener returned false, so no activity is started.
        sponsored.handleClick(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        sponsored.handleClick(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(vendor.server.baseUrl() + "/click/item-0", opened.getDataString());
        // Both clicks reach the listener, with isOrganic false for this item.
        assertEquals(List.of("article item-0 false", "article item-0 false"), clicks);
        // The click pixel fires on every click, whatever the listener answers.
        AppTestRunner.waitUntil(() -> vendor.server.requests("/pixel/click/item-0").size() == 2);
    }

    @Test
    public void aClientEventOfAPlacementIsSent() throws Exception {
        TBPlacement feed = fetchArticleAndFeed(initialised()).response.getPlacementsMap().get("feed");
        // The event is posted as JSON with the name, the props map, and an id that starts with the
        // placement's name.
        feed.reportEvent("scrolledToEnd", Map.of("screen", "article"), "user");
        AppTestRunner.waitUntil(() -> !vendor.server.requests("/api/sdk-tester/client-event").isEmpty());
        JSONObject event = vendor.server.requests("/api/sdk-tester/client-event").get(0).json();
        assertEquals("scrolledToEnd", event.getString("name"));
        assertEquals("article", event.getJSONObject("props").getString("screen"));
        assertTrue(event.getString("id").startsWith("feed-"));
    }

    @Test
    public void aFetchTheServerCantAnswerReachesTheCallbacksFailure() {
        TaboolaApi api = initialised();
        // The server is stopped before the fetch, so the request fails and the failure callback
        // gets an "Http error" message.
        vendor.server.stop();
        Answer answer = fetchArticleAndFeed(api);
        assertNull(answer.response);
        assertTrue(String.valueOf(answer.failure), answer.failure.getMessage().contains("Http error"));
    }

    @Test
    public void theMonitorAppGetsTheFeatureSetRequestAndThePlacementsEventsWhoseHandlerHighlightsThem() throws Exception {
        PackageInfo monitorApp = new PackageInfo();
        monitorApp.packageName = "com.cyratra.sdkmonitor";
        // Installing a package under the monitor's name, and routing its service component to this
        // Messenger's binder, lets the SDK bind to the monitor.
        shadowOf(app.getPackageManager()).installPackage(monitorApp);
        List<String> heard = new ArrayList<>();
        Messenger monitor = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Each message is recorded as its what, its "event" string and whether replyTo is
                // set.
                heard.add(message.what + " " + message.getData().getString("event") + " " + (message.replyTo != null));
                if ("available".equals(message.getData().getString("event"))) {
                    try {
                        // The monitor answers the "available" event through replyTo. After this
                        // reply, the final assertion expects the first thumbnail's background to
                        // be green.
                        message.replyTo.send(Message.obtain(null, 291));
                    } catch (RemoteException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.cyratra.sdkmonitor", "com.cyratra.sdkmonitor.SdkMonitorService"), monitor.getBinder());
        List<TBRecommendationItem> items = fetchArticleAndFeed(initialised()).response.getPlacementsMap().get("article").getItems();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(screen);
        for (TBRecommendationItem item : items) {
            column.addView(item.getThumbnailView(screen), 300, 200);
            column.addView(item.getTitleView(screen));
        }
        screen.setContentView(column);
        AppTestRunner.waitUntil(() -> heard.contains("8 visible true"));
        // Messages whose what starts with 2 or 3 are filtered out. The expected order of the rest
        // is what 1 with no event, then "available" and "visible" under what 8, and each carries a
        // replyTo.
        assertEquals(List.of("1 null true", "8 available true", "8 visible true"), heard.stream().filter(what -> !what.startsWith("2") && !what.startsWith("3")).toList());
        assertEquals(Color.GREEN, ((ColorDrawable) items.get(0).getThumbnailView(screen).getBackground()).getColor());
    }
}
