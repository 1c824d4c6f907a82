/*
 * Robolectric tests play a web page's script against the SDK's JavaScript bridge, invoking through
 * reflection the methods of the object registered on a WebView as "taboolaNative". registeredPage
 * puts a script-recording Page on an activity, adds render and resize listeners that append to the
 * shared heard list, and waits for the bridge's isAlive before any other call. Tests then check
 * bridge return values, the scripts sent back to the page, the order of heard entries, started
 * intents and the server's recorded requests. The last test does the same through a TaboolaWidget.
 */
package cyratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyratra.androidinternal.R;
import com.cyratra.androidinternal.Taboola;
import com.cyratra.androidinternal.TaboolaWidget;
import com.cyratra.androidinternal.js.OnRenderListener;
import com.cyratra.androidinternal.js.OnResizeListener;
import com.cyratra.androidinternal.js.TaboolaJs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cyratraserver.CyratraServer;
import newsserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ro.norvatia.stiripesurse.AppTestRunner;

/** Web pages with the SDK's bridge: each test in a process of its own; the page's script is played by calls on its "taboolaNative" object. */
@RunWith(AppTestRunner.class)
public class CyratraWebTest {
    @Rule
    public final AppTestRunner.ServerRule<CyratraServer> vendor = AppTestRunner.cyratraServer();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener a test installs writes here. Assertions compare the whole list, so each entry
     * has one fixed form, such as "rendered article 450", and its position records the order of
     * the callbacks.
     */
    final List<String> heard = new ArrayList<>();

    /** A web view that keeps the scripts it is given to run. */
    public static class Page extends WebView {
        final List<String> scripts = new ArrayList<>();

        public Page(Context context) {
            super(context);
        }

        /**
         * Super is not called, so no script runs and resultCallback is never invoked. A test sees
         * only the script text the SDK handed over.
         */
        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }
    }

    /** What the page's script does: a call on the "taboolaNative" object, then the main thread's turn. */
    static Object call(WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("taboolaNative");
        // Matching is by name and argument count only, and the arguments go in as given. In
        // call(page, "onRenderSuccess", "article", 450), invoke unboxes the boxed 450 for an int
        // parameter.
        for (Method candidate : bridge.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                // getDeclaredMethods also yields non-public methods, and a public method of a
                // non-public class cannot be invoked from this package unless access is turned on.
                candidate.setAccessible(true);
                Object result = candidate.invoke(bridge, args);
                // Drains the main looper, so any listener callback or script the call posted there
                // has run before the test asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // Reached when no declared method has that name and arity, so a misspelled bridge method
        // fails the test instead of passing silently.
        throw new AssertionError("no " + method);
    }

    /** An app's screen with its own web view registered, and listeners that record what they hear. */
    Page registeredPage() throws Exception {
        CyratraCoreTest.start();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page(screen);
        screen.setContentView(page);
        // The registration's setters return it again, so both listeners chain onto the same page.
        // Each callback receives the page and writes one line into heard.
        TaboolaJs.getInstance().registerWebView(page, null)
                .setOnRenderListener(page, new OnRenderListener() {
                    @Override
                    public void onRenderSuccessful(WebView webView, String placementName, int height) {
                        heard.add("rendered " + placementName + " " + height);
                    }

                    @Override
                    public void onRenderFailed(WebView webView, String placementName, String errorMessage) {
                        heard.add("failed " + placementName + " " + errorMessage);
                    }
                })
                .setOnResizeListener(page, new OnResizeListener() {
                    @Override
                    public void onResize(WebView webView, String placementName, int height) {
                        heard.add("resized " + placementName + " " + height);
                    }

                    @Override
                    public void onOrientationChange(WebView webView, int height) {
                        heard.add("turned " + height);
                    }
                });
        // Registration is awaited rather than assumed: isAlive is asked through the bridge until
        // it answers true. The lambda cannot throw checked exceptions, so reflection failures are
        // rethrown as AssertionError.
        AppTestRunner.waitUntil(() -> {
            try {
                return (Boolean) call(page, "isAlive");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return page;
    }

    @Test
    public void aRegisteredPageGetsTheBridgeItsDeviceDataAndTheEventsItCollects() throws Exception {
        Page page = registeredPage();
        // Fetching before the page has collected anything sends no script. The emits wait until
        // collectPendingEvents below, which then delivers both webviewRegistered and fetchRbox.
        TaboolaJs.getInstance().fetchContent(page);
        assertTrue(page.scripts.isEmpty());
        JSONObject deviceData = new JSONObject((String) call(page, "getDeviceData"));
        assertEquals("undefined", deviceData.getString("device"));
        assertEquals("Taboola Android SDK - JS", deviceData.getJSONObject("additional_data").getString("sdkType"));
        assertEquals("{}", deviceData.getString("taboolaConfig"));
        assertFalse((Boolean) call(page, "isMonitoringEnabled"));

        call(page, "collectPendingEvents");
        assertTrue(page.scripts.contains("taboolaBridge.emit('webviewRegistered')"));
        assertTrue(page.scripts.contains("taboolaBridge.emit('fetchRbox')"));
        // Once the page reports its init data, even an empty object, the SDK answers with a script
        // that subscribes to updateContentComplete.
        call(page, "onJsInitDataAvailable", "{}");
        assertTrue(page.scripts.toString(), page.scripts.get(page.scripts.size() - 1)
                .contains("taboolaBridge.on(\"updateContentComplete\""));
        // The Runnable runs only once the page calls updateContentComplete below. heard then holds
        // exactly "updated", because this test made no render or resize call.
        TaboolaJs.getInstance().updateContent(page, () -> heard.add("updated"));
        assertEquals("taboolaBridge.emit('updateContent')", page.scripts.get(page.scripts.size() - 1));
        call(page, "updateContentComplete");
        assertEquals(List.of("updated"), heard);
    }

    @Test
    public void renderingAndResizingReachTheAppsListeners() throws Exception {
        Page page = registeredPage();
        call(page, "onRenderSuccess", "article", 450);
        call(page, "onPlacementResize", "article", 600);
        call(page, "onOrientationChange", 300);
        call(page, "onRenderFailure", "feed", "no recommendations");
        // A successful render is reported twice: onRenderSuccess for article at 450 yields
        // "resized article 450" before "rendered article 450". The orientation change carries only
        // a height, and a failure carries its message in place of a height.
        assertEquals(List.of("resized article 450", "rendered article 450", "resized article 600", "turned 300",
                "failed feed no recommendations"), heard);
    }

    @Test
    public void aClickIsTrackedAndOpensItsUrlUnlessTheListenerKeepsAnOrganicOne() throws Exception {
        Page page = registeredPage();
        call(page, "onDataRetrieved", "DATA_KEY_PUBLISHER_ID", "sdk-tester");
        String url = vendor.server.baseUrl() + "/click/item-1";

        call(page, "onClick", "Reteta zilei", url, url, true, "item-1", "feed");
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
        AppTestRunner.waitUntil(() -> !vendor.server.requests("/tracking/mobile/sdk-tester/click/pre-click").isEmpty());
        RecordedRequest preClick = vendor.server.requests("/tracking/mobile/sdk-tester/click/pre-click").get(0);
        assertEquals(List.of(url), preClick.headers.get("X-tracking-click-url"));

        // One answer is consumed per click, so the list must be mutable, which List.of is not.
        // Traced: true for the first click lets the URL open; false for the next click opens
        // nothing and sends fireClickEvent to the page; false for the Asigurari click, passed
        // false where the others pass true, still opens its URL.
        List<Boolean> answers = new ArrayList<>(List.of(true, false, false));
        TaboolaJs.getInstance().setOnClickListener((placementName, itemId, clickUrl, isOrganic) -> {
            heard.add(placementName + " " + itemId);
            return answers.remove(0);
        });
        call(page, "onClick", "Reteta zilei", url, url, true, "item-1", "feed");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());

        call(page, "onClick", "Reteta zilei", url, url, true, "item-1", "feed");
        assertNull(shadowOf(app).getNextStartedActivity());
        // The page is asked to handle the click itself, with the URL quoted and each slash
        // escaped, so a URL ending in /click/item-1 appears as \/click\/item-1.
        assertEquals("taboolaMobile.fireClickEvent(\"" + url.replace("/", "\\/") + "\")", page.scripts.get(page.scripts.size() - 1));

        String sponsored = vendor.server.baseUrl() + "/click/item-0";
        call(page, "onClick", "Asigurari", sponsored, sponsored, false, "item-0", "feed");
        assertEquals(sponsored, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(List.of("feed item-1", "feed item-1", "feed item-0"), heard);
    }

    @Test
    public void aWidgetInALayoutLoadsItsPageAndTakesTheHeightItRendersAt() throws Exception {
        CyratraCoreTest.start();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TaboolaWidget widget = new TaboolaWidget(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tb_publisher, "sdk-tester").addAttribute(R.attr.tb_mode, "thumbnails-a")
                .addAttribute(R.attr.tb_placement, "Below Article").addAttribute(R.attr.tb_page_type, "article")
                .addAttribute(R.attr.tb_url, "https://example.org/stire/1").build());
        LinearLayout column = new LinearLayout(screen);
        column.addView(widget, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        screen.setContentView(column);
        widget.fetchContent();

        Uri loaded = Uri.parse(shadowOf(widget).getLastLoadedUrl());
        assertEquals(vendor.server.baseUrl() + "/widget/mobile-loader.html", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("sdk-tester", loaded.getQueryParameter("publisher"));
        assertEquals("Below Article", loaded.getQueryParameter("placement"));
        assertEquals("https://example.org/stire/1", loaded.getQueryParameter("url"));
        // A TaboolaWidget is itself a WebView, since call accepts it, so its own bridge is awaited
        // just as a registered page's is.
        AppTestRunner.waitUntil(() -> {
            try {
                return (Boolean) call(widget, "isAlive");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject deviceData = new JSONObject((String) call(widget, "getDeviceData"));
        assertEquals("Taboola Android SDK", deviceData.getJSONObject("additional_data").getString("sdkType"));
        call(widget, "onRenderSuccess", "Below Article", 720);
        // The rendered height replaces the layout height: 100 before onRenderSuccess, 720 after.
        assertEquals(720, widget.getLayoutParams().height);

        // a widget fetches its publisher's config; once the config kills the publisher, a widget loads nothing
        new TaboolaWidget(screen).setPublisher("sdk-tester-quiet").fetchContent();
        // The config arrives asynchronously, so the test waits for the kill switch to be on before
        // the second widget tries to load.
        AppTestRunner.waitUntil(() -> Taboola.getTaboolaImpl().isKillSwitchEnabled("sdk-tester-quiet"));
        TaboolaWidget killed = new TaboolaWidget(screen).setPublisher("sdk-tester-quiet");
        killed.fetchContent();
        assertNull(shadowOf(killed).getLastLoadedUrl());
    }
}
