package com.cyratra.androidinternal.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.cyratra.androidinternal.MonitorManager;
import com.cyratra.androidinternal.Taboola;
import com.cyratra.androidinternal.TaboolaInterfaceComponent;
import com.cyratra.androidinternal.api.TaboolaOnClickListener;
import com.cyratra.androidinternal.listeners.TaboolaUpdateContentListener;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.MonitorUtils;
import com.cyratra.androidinternal.utils.OnClickHelper;
import com.cyratra.androidinternal.utils.SdkDetailsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The JS integration: web views whose page runs the recommendations script are registered here;
 * each gets the "taboolaNative" bridge (a WebViewManager), its listeners and its content requests.
 * Clicks that no listener keeps open in a Custom Tab, or the browser.
 */
public class TaboolaJs implements TaboolaInterfaceComponent {
    private static final String TAG = TaboolaJs.class.getSimpleName();
    private static TaboolaJs sInstance;
    /**
     * The keys are weak: a web view that is no longer referenced drops out with its manager,
     * without unregisterWebView being called.
     */
    private final Map<WebView, WebViewManager> mWebViewManagers = new WeakHashMap<>();
    private TaboolaOnClickListener mOnClickListener;
    private MonitorManager mSdkMonitorManager;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TaboolaJs getInstance() {
        if (sInstance == null) {
            sInstance = new TaboolaJs();
        }
        return sInstance;
    }

    /** Gives the web view the bridge, with the extra properties (may be null) for its page. */
    public TaboolaJs registerWebView(WebView webView, Map<String, String> extraProperties) {
        // Registering a web view again replaces its old bridge, so a web view never has two
        // managers.
        unregisterWebView(webView);
        Context context = webView.getContext();
        // The monitor is bound once, on the first registration where its app is installed. Later
        // registrations reuse it.
        if (mSdkMonitorManager == null && MonitorUtils.isSdkMonitorInstalled(context)) {
            mSdkMonitorManager = MonitorManager.getInstance(SdkDetailsHelper.getApplicationName(context));
            mSdkMonitorManager.bindService(context);
        }
        WebViewManager manager = new WebViewManager(webView, Taboola.getTaboolaImpl().getNetworkManager(),
                Taboola.getTaboolaImpl().getAdvertisingIdInfo());
        if (extraProperties != null) {
            // Copied, so later changes to the caller's map don't reach the manager.
            manager.setExtraProperties(new HashMap<>(extraProperties));
        }
        mWebViewManagers.put(webView, manager);
        manager.registerWebView();
        return this;
    }

    public TaboolaJs unregisterWebView(WebView webView) {
        WebViewManager manager = mWebViewManagers.remove(webView);
        if (manager != null) {
            manager.unregisterWebView();
        }
        return this;
    }

    /** Asks the web view's page to fetch and render its placements. */
    public TaboolaJs fetchContent(WebView webView) {
        // A web view that isn't registered is silently ignored, here and in the per-web-view calls
        // below.
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.fetchContent();
        }
        return this;
    }

    /** Asks the page to update its content; the listener hears when it has. */
    public TaboolaJs updateContent(WebView webView, TaboolaUpdateContentListener listener) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            // Set before the update starts, so the completion reaches this listener. It replaces
            // any earlier one.
            manager.setOnUpdateContentListener(listener);
            manager.updateContent();
        }
        return this;
    }

    /** Asks the page to fetch its placements again. */
    public TaboolaJs refreshContent(WebView webView) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.refreshContent();
        }
        return this;
    }

    public TaboolaJs scrollToTop(WebView webView) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.scrollToTop();
        }
        return this;
    }

    /** The tag that the web view's clicks name their placement with ("placement##tag"). */
    public TaboolaJs setTag(WebView webView, String tag) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setTag(tag);
        }
        return this;
    }

    /** The listener of the clicks in this web view. */
    public TaboolaJs setOnClickListener(WebView webView, TaboolaOnClickListener listener) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setOnClickListener(listener);
        }
        return this;
    }

    public TaboolaJs setOnRenderListener(WebView webView, OnRenderListener listener) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setOnRenderListener(listener);
        }
        return this;
    }

    public TaboolaJs setOnResizeListener(WebView webView, OnResizeListener listener) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.setOnResizeListener(listener);
        }
        return this;
    }

    /** The listener of the clicks in every web view that has none of its own. */
    public TaboolaJs setOnClickListener(TaboolaOnClickListener listener) {
        // Used only for web views that have no listener of their own.
        mOnClickListener = listener;
        return this;
    }

    public TaboolaOnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    /** Whether a listener may keep sponsored clicks, where a web view's properties don't say. */
    public Boolean shouldAllowNonOrganicClickOverride() {
        // Boxed, but never null here.
        return false;
    }

    public void showProgressBar(WebView webView) {
        WebViewManager manager = mWebViewManagers.get(webView);
        if (manager != null) {
            manager.showProgressBar();
        }
    }

    /** Opens the url in a Custom Tab where the browser offers them, else in the browser. */
    public void openUrlInTabsOrBrowser(Context context, String url) {
        // NEW_TASK is needed because the context may not be an Activity. Starting an activity from
        // any other context requires it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (OnClickHelper.areChromeCustomTabsSupported(context)) {
            Bundle session = new Bundle();
            // The session extra, even with a null binder, is what asks the browser for a Custom
            // Tab. Without it the url opens as a plain browser page.
            session.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(session);
        }
        // A url that no app can open is only logged. The click is then lost.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(TAG, "openUrlInTabsOrBrowser | can't open " + url, e);
        }
    }

    /** A user's action in one page goes to every other registered page. */
    public void reportUserAction(int actionType, String dataJson) {
        // Iterates a copy, so registrations that change during the calls don't break the loop.
        for (WebViewManager manager : new ArrayList<>(mWebViewManagers.values())) {
            manager.updatePassedAction(actionType, dataJson);
        }
    }

    public void updateContentCompleted(WebViewManager manager) {
        TaboolaUpdateContentListener listener = manager.getOnUpdateContentListener();
        if (listener != null) {
            listener.onUpdateContentCompleted();
        }
    }

    /**
     * True exactly when a monitor was bound in registerWebView.
     */
    public boolean isSdkMonitorEnabled() {
        return mSdkMonitorManager != null;
    }

    public MonitorManager getSdkMonitorManager() {
        return mSdkMonitorManager;
    }

    public void sendWebPlacementFetchContent(String placementId, String sdkType, String placementName, HashMap<String, String> params) {
        // Needs the monitor, so call only when isSdkMonitorEnabled is true. Example: sdkType "js"
        // and name "Feed" give "fetchContent js Feed".
        mSdkMonitorManager.sendWebPlacementMonitorData(placementId, "fetchContent " + sdkType + " " + placementName,
                new JSONObject(params).toString());
    }

    public void reportDeviceDataToMonitor(String deviceDataJson) {
        if (mSdkMonitorManager != null) {
            // Device data belongs to no placement, hence the null id.
            mSdkMonitorManager.sendWebPlacementMonitorData(null, "deviceData", deviceDataJson);
        }
    }
}
