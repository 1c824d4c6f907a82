/*
 * Checks the banner ad view end to end. bannerOfZone starts the SDK afresh with an ad zone, builds
 * the banner from XML attributes in a Robolectric activity, loads an ad and waits for the first
 * listener event. Each test then reads the listener events and the requests the backend recorded.
 * The display request carries the banner's ad id as "as" and its size as "awh", and the trackers
 * cpm, cpv and cpc arrive as "event" values on /adex/track.
 */
package beltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.beltara.hoood.BeltaraHoood;
import com.beltara.hoood.BeltaraPrefManager;
import com.beltara.hoood.R;
import com.beltara.hoood.adex.banner.BeltaraAdexAdListener;
import com.beltara.hoood.adex.banner.BeltaraAdexBanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import beltaraserver.BeltaraServer;
import newsserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.AttributeSetBuilder;

import ro.norvatia.stiripesurse.AppTestRunner;

/** The banner ad, in a layout (its XML attributes), against the stand-in ad feed. */
@RunWith(AppTestRunner.class)
public class BeltaraBannerTest {
    /**
     * As a field rule it runs around each test, so each test gets its own backend and its own
     * record of requests.
     */
    @Rule
    public final AppTestRunner.ServerRule<BeltaraServer> hoood = AppTestRunner.beltaraServer();
    /**
     * The banner listener's callbacks, in the order they came; each test has a new list, since
     * JUnit makes a new instance for each test.
     */
    final List<String> events = new ArrayList<>();

    /** A banner laid out in a screen, as a layout with app:adId="detail-top" (and app:bannerSize, unless null) inflates it, after the SDK's init with the ad zone. */
    BeltaraAdexBanner bannerOfZone(String zone, String size) {
        BeltaraHoood sdk = BeltaraCoreTest.newProcess();
        BeltaraHoood.getBuilder().adex(zone).init();
        // Waits until this zone is stored, so the banner's display request goes to this zone's
        // path, as the first test checks.
        AppTestRunner.waitUntil(() -> sdk.isInitFinished() && BeltaraPrefManager.getZoneTrackId().equals(zone));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSetBuilder attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.adId, "detail-top");
        BeltaraAdexBanner banner = new BeltaraAdexBanner(screen,
                size == null ? attributes.build() : attributes.addAttribute(R.attr.bannerSize, size).build());
        screen.setContentView(banner);
        banner.setBeltaraAdexAdListener(new BeltaraAdexAdListener() {
            @Override public void onAdLoaded() {
                events.add("loaded");
            }
            @Override public void onAdLoadError(String error) {
                events.add("error " + error);
            }
            @Override public void onAdClicked() {
                events.add("clicked");
            }
            @Override public void onAdClosed() {
                events.add("closed");
            }
        });
        banner.loadAd();
        // Either a load or an error ends the wait, so callers assert on the first event.
        AppTestRunner.waitUntil(() -> !events.isEmpty());
        return banner;
    }

    List<String> trackers() {
        List<String> tracked = new ArrayList<>();
        for (RecordedRequest request : hoood.server.requests("/adex/track")) {
            // Each tracker request names its kind in the event query value; the list follows the
            // order the requests came in.
            tracked.add(request.query.get("event"));
        }
        return tracked;
    }

    @Test
    public void theBannerShowsItsAdTracksItOpensItsUrlAndItsCloseIconHidesIt() {
        BeltaraAdexBanner banner = bannerOfZone("stiripesurse-banner", "small");
        assertEquals(List.of("loaded"), events);
        RecordedRequest request = hoood.server.requests("/v1/display/stiripesurse-banner").get(0);
        assertEquals("detail-top", request.query.get("as"));
        assertEquals("320x50", request.query.get("awh"));
        ImageView image = banner.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Both trackers must arrive, in either order.
        AppTestRunner.waitUntil(() -> trackers().size() == 2);
        assertTrue(trackers().containsAll(List.of("cpm", "cpv")));

        image.performClick();
        Intent opened = shadowOf((Activity) banner.getContext()).getNextStartedActivity();
        // The click opens the backend's click URL, which names the zone and gives the app's
        // package as the page.
        assertEquals(hoood.server.baseUrl() + "/adex/click?zone=stiripesurse-banner&page=" + banner.getContext().getPackageName(),
                opened.getDataString());
        AppTestRunner.waitUntil(() -> trackers().contains("cpc"));

        banner.findViewById(R.id.close_banner).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // The click and the close both reach the listener after the load.
        assertEquals(List.of("loaded", "clicked", "closed"), events);
    }

    @Test
    public void anAnimatedAdPlaysItsFrames() {
        BeltaraAdexBanner banner = bannerOfZone("stiripesurse-gif", "small");
        assertEquals(List.of("loaded"), events);
        ImageView gif = banner.findViewById(R.id.beltara_gif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        // The same pixel is read before and after 600 ms of the main looper's clock; a changed
        // colour shows that another frame was drawn.
        int first = ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(10, 10);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(first, ((BitmapDrawable) gif.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void aZoneWithNoAdReportsTheFailure() {
        bannerOfZone("no-such-zone", "small");
        // The failure is the only event; no load follows it.
        assertEquals(List.of("error Request failed."), events);
    }

    @Test
    public void aBannerWithNoSizeAsksForTheDefaultSize() {
        bannerOfZone("stiripesurse-banner", null);
        assertEquals("320x50", hoood.server.requests("/v1/display/stiripesurse-banner").get(0).query.get("awh"));
        assertEquals(List.of("loaded"), events);
    }
}
