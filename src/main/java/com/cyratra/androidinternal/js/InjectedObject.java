package com.cyratra.androidinternal.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyratra.androidinternal.TaboolaWebView;
import com.cyratra.androidinternal.api.TaboolaOnClickListener;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.utils.Logger;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridge object exposed to page JavaScript. Methods marked with JavascriptInterface are called on
 * a WebView background thread, so anything touching views or listeners is posted to the main
 * thread via mMainHandler.
 */
class InjectedObject {

    private static final String TAG = InjectedObject.class.getSimpleName();
    private static final String DATA_KEY_PUBLISHER_ID = "DATA_KEY_PUBLISHER_ID";
    private static final String CAROUSEL_TOUCH_EVENT = "carouselTouchStart";
    private static final String UPDATE_CONTENT_COMPLETED_EVENT = "updateContentComplete";
    private String mPublisherId;
    private boolean onJsInitDataAvailableCalled;
    private volatile WebViewManager mWebViewManager;
    private Context mActivityContext;
    private Handler mMainHandler;
    /**
     * Unlike mWebViewManager, this reference is not cleared in clearDependencies.
     */
    private NetworkManager mNetworkManager;

    @SuppressWarnings("FieldCanBeLocal")
    private CopyOnWriteArrayList<JsInitDataObserver> jsInitDataObservers;

    InjectedObject(Context context, WebViewManager webViewManager, NetworkManager networkManager) {
        mActivityContext = context;
        mWebViewManager = webViewManager;
        mNetworkManager = networkManager;
        mMainHandler = new Handler(Looper.getMainLooper());
        // Observers only run if added before onJsInitDataAvailable; later additions are refused.
        jsInitDataObservers = new CopyOnWriteArrayList<>();
        onJsInitDataAvailableCalled = false;

        // Registers the carousel touch and update-complete JS events as soon as the page reports
        // it is ready, since calling into JS before then is not possible.
        addJsInitDataObserver(new JsInitDataObserver() {
            @Override
            public void onData(String data) {
                addJsCallbacks(CAROUSEL_TOUCH_EVENT,
                               UPDATE_CONTENT_COMPLETED_EVENT);
            }
        });
    }

    /**
     * Drops posted runnables first so none run after teardown, then releases references; every
     * posted runnable checks mWebViewManager for null because one may already be executing.
     */
    void clearDependencies() {
        mMainHandler.removeCallbacksAndMessages(null);
        mWebViewManager = null;
        jsInitDataObservers.clear();
        mActivityContext = null;
    }

    /**
     * This method is triggered from javascript side to check if WebViewManager instance
     * still holds the same instance that triggered the request
     *
     * @return true / false
     */
    @JavascriptInterface
    public boolean isAlive() {
        WebViewManager webViewManager = mWebViewManager;
        if (webViewManager != null) {
            Logger.d(TAG, "isAlive: " + webViewManager.isAlive());
            return webViewManager.isAlive();
        }
        Logger.d(TAG, "isAlive called but mWebViewManager is null, return isAlive = false ");
        return false;
    }

    /**
     * This method is triggered from javascript side to check if WebViewManager's
     * sdk monitoring is enabled
     *
     * @return true / false
     */
    @JavascriptInterface
    public boolean isMonitoringEnabled() {
        return mWebViewManager != null && mWebViewManager.isSdkMonitorEnabled();
    }

    /**
     * This method is triggered from javascript side to get current log level
     * registered in native code (Logger)
     *
     * @return log level (0 debug, 1 info, 2 warning, 3 otherwise)
     */
    @JavascriptInterface
    public int getLogLevel() {
        // Maps Android log priorities onto the 0..3 scale the JS side expects; VERBOSE is folded
        // into 0, and ERROR or any other value gives 3.
        switch (Logger.getLogLevel()){
            case Log.DEBUG:
            case Log.VERBOSE:
                return 0;
            case Log.INFO:
                return 1;
            case Log.WARN:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * This method is triggered from javascript side to get information regarding exposure
     * of the WebView on the screen
     *
     * @return exposure information string
     */
    @JavascriptInterface
    public String getExternalRects() {
        // Returns an empty string, not null, after teardown so the JS side always receives a
        // string.
        return  mWebViewManager == null ? "" :  mWebViewManager.getVisibleBounds();
    }

    /**
     * This method is triggered from javascript side to get information
     * regarding device data
     *
     * @return device data string
     */
    @JavascriptInterface
    public String getDeviceData() {
        String deviceData = mWebViewManager == null ? "" :  mWebViewManager.getDeviceData();
        Logger.d(TAG, "getDeviceData() called with [ "+deviceData+ " ]");
        return deviceData;
    }

    /**
     * This method is triggered from javascript side to burst our pending events that
     * were supposed to be burst in Ex. exposure events
     */
    @JavascriptInterface
    public void collectPendingEvents() {
        // Posted so the collection runs on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null) {
                    return;
                }
                mWebViewManager.collectPendingEvents();
            }
        });
    }

    /**
     * This method is triggered from javascript side to trigger an OnResizeListener's
     * onResize method if a client's one was registered
     *
     * @param placementName name of placement attached to Web View instance
     * @param height        new height of WebView
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onPlacementResize(final String placementName, final int height) {
        mMainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mWebViewManager == null) {
                            return;
                        }
                        OnResizeListener onResizeListener = mWebViewManager.getOnResizeListener();
                        if (onResizeListener != null) {
                            onResizeListener.onResize(mWebViewManager.getWebView(), placementName, height);
                        }
                    }
                });
    }

    /**
     * This method is triggered from javascript side to indicate render of a placement in
     * WebViewManager finished successfully, and in addition triggers OnRenderListener's
     * OnRenderSuccessful method and OnResizeListener's onResize method
     * if a client's one was registered
     *
     * @param placementName name of placement attached to Web View instance
     * @param height        new height of WebView
     */
    @JavascriptInterface
    public void onRenderSuccess(final String placementName, final int height) {
        mMainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mWebViewManager == null) {
                                return;
                            }
                            // Asks the page to send its publisher id back through onDataRetrieved
                            // with DATA_KEY_PUBLISHER_ID; that id is later used for pre-click
                            // reports.
                            String jsWillRunAfterRequest = String.format("%1$s.onDataRetrieved(\"%2$s\", taboolaMobile.getPublisherId())", "taboolaNative", DATA_KEY_PUBLISHER_ID);
                            mWebViewManager.callJsFunction(jsWillRunAfterRequest);
                            // Marked rendered before listeners run, so a listener already sees the
                            // rendered state.
                            mWebViewManager.setDidRender(true);
                            if (mWebViewManager.isSdkMonitorEnabled()) {
                                mWebViewManager.sendRenderSuccessful(placementName);
                            }
                            OnResizeListener onResizeListener = mWebViewManager.getOnResizeListener();
                            if (onResizeListener != null) {
                                onResizeListener.onResize(mWebViewManager.getWebView(), placementName, height);
                            }
                            OnRenderListener onRenderListener = mWebViewManager.getOnRenderListener();
                            if (onRenderListener != null) {
                                onRenderListener.onRenderSuccessful(mWebViewManager.getWebView(), placementName, height);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * This method is triggered from javascript side to trigger OnResizeListener's
     * onOrientationChange method if a client's one was registered
     *
     * @param height height of WebView
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onOrientationChange(final int height) {
        mMainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mWebViewManager == null) {
                            return;
                        }
                        OnResizeListener onResizeListener = mWebViewManager.getOnResizeListener();
                        if (onResizeListener != null) {
                            onResizeListener.onOrientationChange(mWebViewManager.getWebView(), height);
                        }
                    }
                });
    }

    /**
     * This method is triggered from javascript side to indicate render of a placement in
     * WebViewManager failed, and in addition triggers OnRenderListener's OnRenderFailed method
     * if a client's one was registered
     *
     * @param placementName name of placement attached to Web View instance
     * @param errorMessage  indicates why did render for a placement failed
     */
    @JavascriptInterface
    public void onRenderFailure(final String placementName, final String errorMessage) {
        mMainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mWebViewManager == null) {
                                return;
                            }
                            if (mWebViewManager.isSdkMonitorEnabled()) {
                                mWebViewManager.sendRenderFailed(placementName);
                            }
                            OnRenderListener onRenderListener = mWebViewManager.getOnRenderListener();
                            onRenderFailureRunLast(onRenderListener, placementName, errorMessage);
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * Reads mWebViewManager again without a null check; only call it after the caller has
     * confirmed mWebViewManager is not null.
     */
    private void onRenderFailureRunLast(OnRenderListener onRenderListener, String placementName, String errorMessage) {
        if (onRenderListener != null) {
            onRenderListener.onRenderFailed(mWebViewManager.getWebView(), placementName, errorMessage);
        }
    }

    /**
     * This method is triggered from javascript side to indicate that from js side
     * related information regarding processes / changes that happened to WebViewManager
     * related to sdk monitoring needs to be sent. In addition sends retrieved info
     * to server for further handling
     *
     * @param type        type of data (ex: data about a failed event, successful render, etc)
     * @param description short description about data
     * @param message     more detailed message about data
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onMonitorDataRetrieved(final String type, final String description, final String message) {
        // Runs on the JS bridge thread, not posted, so the monitor data is sent from that thread.
        WebViewManager webViewManager = mWebViewManager;
        if (webViewManager == null) {
            return;
        }
        if (webViewManager.isSdkMonitorEnabled()) {
            webViewManager.sendMonitorData(type, description, message);
        }
    }

    /**
     * This method is triggered from javascript side to indicate that
     * a logo in sdk, provided by taboola, is clicked
     *
     * @param url url to be opened
     */
    @JavascriptInterface
    public void handleAttributionClick(final String url) {
        // Empty or null urls are only logged; nothing is opened.
        if (!TextUtils.isEmpty(url)) {
            mMainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mWebViewManager == null) {
                                return;
                            }
                            final Context context = mWebViewManager.getWebView().getContext();
                            TaboolaJs.getInstance().openUrlInTabsOrBrowser(context, url);
                        }
                    });
        } else {
            Logger.d(TAG, "failed to open in tabs or browser, url is empty or null");
        }
    }

    /**
     * This method is triggered from javascript side to indicate that
     * a placement from our sdk is clicked
     *
     * @param title         thumbnail title
     * @param pageUrl       click url (the target of placement item)
     * @param loggerUrl     url that is opened or reported for the click
     * @param isOrganic     Indicates if the click is organic or not
     * @param itemId        the id that represents a specific item in a feed.
     * @param placementName placement name of source
     */
    @JavascriptInterface
    public void onClick(final String title, final String pageUrl, final String loggerUrl, final boolean isOrganic, final String itemId,
                        final String placementName) {
        Logger.d(TAG, "onClick() called with: title = [" + title + "], pageUrl = [" + pageUrl + "], loggerUrl = [" + loggerUrl + "], isOrganic = [" + isOrganic + "], itemId = [" + itemId + "], placementName = [" + placementName + "]");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebViewManager == null) {
                    return;
                }
                // mPublisherId stays null until the page has answered the onRenderSuccess request.
                mNetworkManager.getTrackingHandler().reportPreClick(mActivityContext.getApplicationContext(), mPublisherId, pageUrl, mWebViewManager.getSdkType());
                // A null per-placement setting falls back to the global setting on TaboolaJs.
                Boolean allowChainClickOverride = mWebViewManager.shouldAllowNonOrganicClickOverride();
                if (allowChainClickOverride == null) {
                    allowChainClickOverride = TaboolaJs.getInstance().shouldAllowNonOrganicClickOverride();
                }

                TaboolaOnClickListener onClickListener = mWebViewManager.getOnClickListener();
                if (onClickListener == null) { // if listener isn't set on a specific placement try to use the one set on TaboolaJs
                    onClickListener = TaboolaJs.getInstance().getOnClickListener();
                }
                if (mWebViewManager.isSdkMonitorEnabled()) {
                    mWebViewManager.sendPlacementClicked(placementName);
                }
                // check if organic click events are overridden
                boolean overrideOrganicClickEvents = mWebViewManager.isOverrideOrganicClickEvents();

                // check if there are any click listeners registered to consume events
                if (onClickListener != null) {
                    Logger.d(TAG, " onClickListener.onItemClick() called from main lopper from "+ TAG);
                    String tag = mWebViewManager.getTag();
                    // The listener receives "placement##tag" when a tag is set, for example
                    // "feed##top", and the bare placement name otherwise. Returning true consumes
                    // the click, so none of the default handling below runs.
                    if (!onClickListener.onItemClick(
                            TextUtils.isEmpty(tag) ? placementName :
                                    (placementName + "##" + tag),
                            itemId, pageUrl, isOrganic
                    )) {
                        // if onItemClick() returns false, the default click handling mechanism will occur:
                        // 1. For organic items it will request the logger url or notify the page of the click
                        // 2. For non organic items it will allow the non organic override if configured
                        // 3. performing the default click action even though click handler returned "false".
                        // Can only override default click action for organic items
                        if (isOrganic) {
                            if (overrideOrganicClickEvents) {
                                // With the organic override, only the logger url is requested, so
                                // no page is opened.
                                mNetworkManager.getHttpManager().get(loggerUrl);
                            } else {
                                notifyClick(loggerUrl);
                            }
                        } else if (allowChainClickOverride) {
                            notifyClick(loggerUrl);
                        } else {
                            Logger.d(TAG, "onItemClick: Performing default click action even though click handler returned \u201cfalse\u201d.Can only override default click action for organic items");
                            TaboolaJs.getInstance().openUrlInTabsOrBrowser(mActivityContext, loggerUrl);
                        }
                        // Returning here keeps the default open below from running a second time.
                        return;
                    }
                } else {
                    Logger.d(TAG, "onClickListener == null");
                }
                // Default click behavior (Tab or else)
                TaboolaJs.getInstance().openUrlInTabsOrBrowser(mActivityContext, loggerUrl);
            }
        });

    }

    /**
     * This method is triggered from javascript to send publisher id,
     * which is used when reporting pre-clicks
     *
     * @param key         the key of the data (''DATA_KEY_PUBLISHER_ID'')
     * @param publisherId the publisher id (from taboolaMobile.getPublisherId())
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onDataRetrieved(String key, String publisherId) {
        // Keys other than DATA_KEY_PUBLISHER_ID are logged and ignored; a null key throws, since a
        // switch on a String rejects null.
        switch (key) {
            case DATA_KEY_PUBLISHER_ID:
                mPublisherId = publisherId;
                break;
            default:
                Logger.e(TAG, "Unknown data key: " + key);
                break;
        }
    }

    private void notifyClick(String loggerUrl) {
        if (mWebViewManager == null) {
            return;
        }
        // JSONObject.quote escapes the url so it is passed into the JS call as a single string
        // literal.
        mWebViewManager.callJsFunction("taboolaMobile.fireClickEvent(" + JSONObject.quote(loggerUrl) + ")");
    }

    /**
     * This method is triggered from javascript after it loads,
     * and allows us to start calling js calls ourselves
     *
     * @param data configuration
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onJsInitDataAvailable(String data) {
        // The flag is set before the loop so any observer that calls addJsInitDataObserver during
        // the loop is refused.
        onJsInitDataAvailableCalled = true;
        for (JsInitDataObserver jsInitDataObserver : jsInitDataObservers) {
            jsInitDataObserver.onData(data);
        }
    }

    /**
     * Observers are kept only until the first init event; once it has happened, new ones are
     * logged and dropped rather than called straight away.
     */
    public void addJsInitDataObserver(JsInitDataObserver jsInitDataObserver) {
        if (onJsInitDataAvailableCalled) {
            Logger.e(TAG, "InjectedObject | addJsInitDataObserver | Not adding JsInitDataObserver. JS Init event already happened.");
        } else {
            jsInitDataObservers.add(jsInitDataObserver);
        }
    }

    /**
     * This method is triggered from javascript to indicate the moment a placement carousel related onTouch
     * event is triggered.
     * Notifies the WebView if it is a TaboolaWebView
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void carouselTouchStart() {
        // Runs on the JS bridge thread; only TaboolaWebView instances are notified.
        if(mWebViewManager != null) {
            WebView webView = mWebViewManager.getWebView();
            if (webView instanceof TaboolaWebView) {
                ((TaboolaWebView)webView).carouselTouchStart();
            }
        }
    }

    /**
     * adds a taboolaBridge callback to an event with the same argument as received
     * this method is intended for simple use cases, where no further handling of the argument is done.
     *
     * @param eventToBeCalled an event that's name and argument match nativeCallback
     * @param nativeCallback  name of method on javascript interface to be invoked
     */
    private void addCallbackOnEvent(String eventToBeCalled, String nativeCallback) {
        addCallbackOnEvent(eventToBeCalled, nativeCallback, false);
    }

    /**
     * Each event name is also used as the native method name, so a matching JavascriptInterface
     * method must exist, for example carouselTouchStart.
     */
    private void addJsCallbacks(String... eventsToBeCalled) {
        for (String eventName :  eventsToBeCalled) {
            addCallbackOnEvent(eventName, eventName, false);
        }
    }

    /**
     * adds a taboolaBridge's cb / callback to an event with the same argument as received
     *
     * @param jsEventCode       js event to have callback registered to
     * @param nativeCallback    name of method to be called on js interface
     * @param callbackHasArgument should forward js argument to native interface (pass 'a' to callback)
     */
    private void addCallbackOnEvent(String jsEventCode, final String nativeCallback, boolean callbackHasArgument) {
        // With an argument the script reads function(a){ taboolaNative.cb(a) }; without one both
        // parentheses are empty.
        final String arg = callbackHasArgument ? "a" : "";
        final String jsRegisterString = String.format("taboolaBridge.on(\"%s\",  function(%s){ taboolaNative.%s(%s) })", jsEventCode, arg,
                nativeCallback, arg);
        mMainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mWebViewManager == null) {
                            return;
                        }
                        Logger.d(TAG, "addCallbackOnEvent | jsRegisterString = " + jsRegisterString);
                        mWebViewManager.callJsFunction(jsRegisterString);
                    }
                });
    }

    /**
     * Runs on the calling thread; after clearDependencies it does nothing.
     */
    @JavascriptInterface
    public void reportAction(int actionType, String actionData){
        WebViewManager webViewManager = mWebViewManager;
        if (webViewManager != null) {
            webViewManager.reportUserAction(actionType, actionData);
        }
    }

    /**
     * Same as reportAction: no posting to the main thread.
     */
    @JavascriptInterface
    public void updateContentComplete() {
        WebViewManager webViewManager = mWebViewManager;
        if (webViewManager != null) {
            webViewManager.updateContentCompleted();
        }
    }
}
