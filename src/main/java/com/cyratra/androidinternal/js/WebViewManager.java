/*
 * Binds one WebView to the page-side JavaScript logic. It injects a native interface object and
 * sends events to the page as evaluated `emit` calls. It builds the device-data JSON the page asks
 * for, and forwards placement render, click and monitor reports to the shared JS singleton through
 * the main-thread handler. The lifecycle has a fixed order. The constructor installs the layout
 * listener. `registerWebView` injects the interface and waits for the advertising ID before
 * marking the manager alive. Events are queued until `collectPendingEvents` flushes them.
 * `unregisterWebView` tears everything down. Scroll and layout changes become rectangle
 * notifications only after `setDidRender(true)`.
 */
package com.cyratra.androidinternal.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cyratra.androidinternal.OnScrollChangedListenerImpl;
import com.cyratra.androidinternal.Taboola;
import com.cyratra.androidinternal.api.TaboolaOnClickListener;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.configuration.PropertyResolver;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.listeners.TaboolaUpdateContentListener;
import com.cyratra.androidinternal.utils.CcpaUtil;
import com.cyratra.androidinternal.utils.ExtraProperty;
import com.cyratra.androidinternal.utils.GDPRUtils;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.MapUtils;
import com.cyratra.androidinternal.utils.SdkDetailsHelper;
import com.cyratra.androidinternal.utils.VisibilityUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class WebViewManager implements ViewTreeObserver.OnScrollChangedListener {
    private static final String TAG = "WebViewManager";
    private static final String HIGHLIGHT_PLACEMENT = "highlightPlacement";
    private static final String EDIT_PROPERTIES = "editProperties";
    private static final String WEBVIEW_REGISTERED = "webviewRegistered";
    private static final String NOTIFY_EXTERNAL_RECTS = "notifyExternalRects";
    private static final String UPDATE_CONTENT = "updateContent";
    private static final String REFRESH_CONTENT = "refreshContent";
    private static final String CCPA_PS_KEY = "ccpaPs";
    private static final String UPDATE_PASSED_ACTION = "updateAction";
    /**
     * Throttle window for scroll-driven rectangle notifications. It is also the delay of the
     * trailing notification posted after each sent one.
     */
    private static final long SCROLL_EVENT_DELAY_MS = 500;

    private WebView mWebView;
    /**
     * All posted and delayed work goes through this main-looper handler. `unregisterWebView` can
     * therefore cancel every pending task with a single call.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created asynchronously on the main thread when the monitor is enabled, so it stays null
     * until that post runs. It is passed with render reports so the monitor can send messages back
     * to `JsMonitorHandler`.
     */
    private Messenger mWebViewMessenger;
    private String mMediatedVia;
    /**
     * Holds events emitted before `collectPendingEvents`. Being a map keyed by event name, a
     * repeated event keeps only its latest data, and flush order is not guaranteed.
     */
    private Map<String, String> mEventCollector;
    private OnScrollChangedListenerImpl mScrollChangedListenerImpl;
    private TaboolaOnClickListener mTaboolaOnClickListener;
    private TaboolaUpdateContentListener mTaboolaUpdateContentListener;
    private String mTag;
    private OnRenderListener mOnRenderListener;
    private OnResizeListener mOnResizeListener;
    /**
     * Maps each placement name to a random ID that stays stable for the manager's lifetime.
     * Monitor reports for the same placement therefore share one ID.
     */
    private HashMap<String, String> mPlacementIdMap = new HashMap<>();
    private Map<String, String> mExtraData;
    private String mConfigurationJsonString;
    private boolean mDisableLocationCollection;
    private boolean mCheckHiddenWidget;
    private boolean mIsAlive;
    /**
     * Once true, events go straight to the page instead of the collector.
     */
    private boolean mDidCollectEvents;
    /**
     * Gates `notifyExternalRects`, so layout and scroll changes send nothing until a render has
     * been reported.
     */
    private boolean didRender;
    private boolean mIsUsedInTaboolaWidget = false;
    private boolean mEnableHorizontalScroll;
    private long mLastScrollEventSentTimestamp = 0;
    private NetworkManager mNetworkManager;
    private AdvertisingIdInfo mAdvertisingIdInfo;
    /**
     * Screen rectangle cached on the first `getVisibleBounds` call and reused afterwards.
     */
    private JSONObject mNativeWindowRect;
    private Runnable mNotifyOnScrollRunnable;
    /**
     * Stays null until `setExtraProperties` runs, so callers of the getter must handle null.
     */
    private Boolean mShouldAllowNonOrganicClickOverride = null;
    private boolean mOverrideOrganicClickEvents = false;
    private InjectedObject injectedObject;
    private View.OnLayoutChangeListener mOnLayoutChangeListener;

    WebViewManager(WebView webView, NetworkManager networkManager, AdvertisingIdInfo advertisingIdInfo) {
        mWebView = webView;
        mNetworkManager = networkManager;
        mAdvertisingIdInfo = advertisingIdInfo;

        mWebView.addOnLayoutChangeListener(mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // All-zero bounds mean the view has no layout yet. Sending rectangles for it would
                // give the page an empty frame.
                if (top == 0 && left == 0 && right == 0 && bottom == 0) {
                    return;
                }

                notifyExternalRects();
            }
        });
        mNotifyOnScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Guard needed because this runnable may run after `unregisterWebView` has nulled
                // the WebView.
                if (mWebView != null) {
                    notifyExternalRects();
                }
            }
        };

        if (isSdkMonitorEnabled()) {
            // Posted to the main thread so the handler binds to the main looper. A later render
            // report posted on the same handler runs after this and sees the messenger set.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebViewMessenger = new Messenger(new JsMonitorHandler(WebViewManager.this));
                }
            });
        }
    }

    void registerWebView() {
        // Only the null context is checked here; `mWebView` itself must still be non-null, so this
        // must not be called after unregistering.
        Context context = mWebView.getContext();
        if (context == null) {
            Logger.e(TAG, "registerWebView, WebView is not attached ", new Exception());
            return;
        }
        injectedObject = new InjectedObject(context, this, mNetworkManager);
        mWebView.addJavascriptInterface(injectedObject, "taboolaNative");

        // With no cached advertising ID, registration waits for the async lookup. Both the success
        // and the unavailable callbacks continue, so a missing ID never blocks registration. The
        // null checks skip it if the view was unregistered meanwhile.
        if (TextUtils.isEmpty(mAdvertisingIdInfo.getAdvertisingId())) {
            mAdvertisingIdInfo.updateAdvertisingIdAsync(context, new AdvertisingIdInfo.AdvertisingIdCallback() {
                @Override
                public void onIdRetrieved(String adId) {
                    if (mWebView != null) {
                        onAdIdRetrieved();
                    }
                }

                @Override
                public void onIdUnavailable() {
                    if (mWebView != null) {
                        onAdIdRetrieved();
                    }
                }
            });
        } else {
            onAdIdRetrieved();
        }
    }

    void fetchContent() {
        Context context = mWebView.getContext();
        if (context == null) {
            Logger.e(TAG, "fetchContent, WebView is not attached ", new Exception());
            return;
        }
        // Like every event, this is queued instead of sent if `collectPendingEvents` has not yet
        // run.
        emitTaboolaBridgeEvent("fetchRbox", null);
    }

    private void onAdIdRetrieved() {
        // The scroll listener is attached before the alive flag and the registered event. Scrolls
        // from then on reach `onScrollChanged`.
        initScrollChangeListener();
        mIsAlive = true;
        emitTaboolaBridgeEvent(WEBVIEW_REGISTERED, null);
    }

    private void initScrollChangeListener() {
        // Prevents a second wrapper and duplicate scroll callbacks if registration completes more
        // than once.
        if (mScrollChangedListenerImpl == null) {
            mScrollChangedListenerImpl = new OnScrollChangedListenerImpl(mWebView);
            mScrollChangedListenerImpl.addListener(this);
        }
    }

    /**
     * Order matters: the flag is cleared and pending main-thread posts, scroll and layout listeners are
     * removed before mWebView is nulled. Delayed runnables that check mWebView then become no-ops.
     * After this call, getWebView returns null. Methods that read mWebView without a null check,
     * such as fetchContent and getDeviceData, must not be called.
     */
    void unregisterWebView() {
        mIsAlive = false;
        if (mScrollChangedListenerImpl != null) {
            mScrollChangedListenerImpl.clear();
            mScrollChangedListenerImpl = null;
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        mWebView.removeJavascriptInterface("taboolaNative");
        mWebView.removeOnLayoutChangeListener(mOnLayoutChangeListener);

        if (injectedObject != null) {
            injectedObject.clearDependencies();
            injectedObject = null;
        }

        mNotifyOnScrollRunnable = null;
        mOnResizeListener = null;
        mOnRenderListener = null;
        mWebView = null;
    }

    @Override
    public void onScrollChanged() {
        long now = System.currentTimeMillis();
        // Leading-edge throttle. For example, with the last send at 1000 ms, a scroll at 1400 ms
        // is ignored because 1500 is not below 1400. A scroll at 1600 ms sends, records 1600, and
        // schedules a trailing send at 2100 ms to report where scrolling settled.
        if (mLastScrollEventSentTimestamp + SCROLL_EVENT_DELAY_MS < now) {
            notifyExternalRects();
            mLastScrollEventSentTimestamp = now;

            // Removing first keeps at most one trailing notification pending.
            mMainHandler.removeCallbacks(mNotifyOnScrollRunnable);
            mMainHandler.postDelayed(mNotifyOnScrollRunnable, SCROLL_EVENT_DELAY_MS);
        }
    }

    private void notifyExternalRects() {
        // Needs both a live view and a completed render; otherwise nothing is sent.
        if (mWebView != null && didRender) {
            emitTaboolaBridgeEvent(NOTIFY_EXTERNAL_RECTS, getVisibleBounds());
        }
    }

    void emitTaboolaBridgeEvent(String event, String data) {
        // Before collection starts, the event is stored under its name, overwriting any earlier
        // data for that name.
        if (!mDidCollectEvents) {
            if (mEventCollector == null) {
                mEventCollector = new HashMap<>();
            }
            mEventCollector.put(event, data);
        } else {
            // `data` is appended as a raw JavaScript argument, not quoted, so callers must pass
            // JSON text or another valid expression. For example, `refreshContent` with null data
            // yields `taboolaBridge.emit('refreshContent')`, while `updateAction` appends `,{...}`
            // before the closing parenthesis.
            StringBuilder builder = new StringBuilder("taboolaBridge.emit('").append(event).append("'");
            if (data != null) {
                builder.append(",").append(data);
            }
            builder.append(")");

            callJsFunction(builder.toString());
        }
    }

    void callJsFunction(String functionString) {
        if (mWebView != null) {
            // The result is ignored. WebView calls must run on the thread that owns the view,
            // which for Android is the main thread.
            mWebView.evaluateJavascript(functionString, null);
        }
    }

    String getDeviceData() {
        final JSONObject deviceData = new JSONObject();
        // Dereferences `mWebView` without a check, so this is valid only while the view is
        // registered.
        JSONObject sdkDetails = SdkDetailsHelper.createSdkDetailsJSON(mWebView.getContext(), mMediatedVia, getSdkType(), mDisableLocationCollection);
        String advertisingId = mAdvertisingIdInfo.getAdvertisingId();
        try {
            deviceData.put("additional_data", sdkDetails);
            // The page receives the literal text `undefined` when no advertising ID is known.
            deviceData.put("device", TextUtils.isEmpty(advertisingId) ? "undefined" : advertisingId);
            deviceData.put("user_opt_out", mAdvertisingIdInfo.isLimitedAdTrackingEnabled());
            if (mExtraData != null) {
                // Extra properties are copied as top-level keys. They are written after the device
                // fields, so an extra with the same key replaces that field.
                for (Map.Entry<String, String> property : mExtraData.entrySet()) {
                    deviceData.put(property.getKey(), property.getValue());
                }
            }

            // The configuration string is reloaded on every call and also kept in a field.
            mConfigurationJsonString = Taboola.getTaboolaImpl().loadAndGetConfigManager().getConfigurationAsJsonString();
            deviceData.put("taboolaConfig", mConfigurationJsonString);
            addGdprInfo(deviceData);
            addCcpaInfo(deviceData);

            addHorizontalFlag(deviceData);
        } catch (JSONException e) {
            Logger.e(TAG, "getDeviceData: fail " + e.toString(), e);
        }

        if (isSdkMonitorEnabled()) {
            // The monitor report is delayed by one second and is dropped if `unregisterWebView`
            // clears the handler first.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportToMonitor(deviceData);
                }
            }, 1000);
        }
        return deviceData.toString();
    }

    void collectPendingEvents() {
        mDidCollectEvents = true;

        if (mEventCollector != null) {
            for (Map.Entry<String, String> event : mEventCollector.entrySet()) {
                // Re-emitting works because the flag was set first, so each event now goes to the
                // page instead of back into the collector.
                emitTaboolaBridgeEvent(event.getKey(), event.getValue());
            }
        }
        mEventCollector = null;
    }

    private void reportToMonitor(final JSONObject deviceData) {
        if (mWebView != null) {
            // Asks the page for its loader version and attaches it before reporting. An empty
            // result is recorded as `undefined`.
            mWebView.evaluateJavascript("(function() { return MOBILE_LOADER_VERSION; })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        deviceData.put("mobileLoaderVersion", TextUtils.isEmpty(value) ? "undefined" : value);
                        TaboolaJs.getInstance().reportDeviceDataToMonitor(deviceData.toString());
                    } catch (Exception e) {
                        Logger.e(TAG, e.toString(), e);
                    }
                }
            });
        } else {
            // Without a WebView the version cannot be read, so the data is reported without it.
            TaboolaJs.getInstance().reportDeviceDataToMonitor(deviceData.toString());
        }
    }

    String getVisibleBounds() {
        JSONObject boundsObj = new JSONObject();
        try {
            // Returns a JSON object holding both the WebView rectangle and the screen rectangle,
            // serialized as text for use as an event argument.
            boundsObj.put("webViewRect", VisibilityUtil.getViewJsonRect(mWebView));
            if (mNativeWindowRect == null) {
                mNativeWindowRect = VisibilityUtil.getScreenJsonRect();
            }
            boundsObj.put("nativeWindowRect", mNativeWindowRect);
        } catch (JSONException e) {
            Logger.e(TAG, "getVisibleBounds :: " + e.toString());
        }

        return boundsObj.toString();
    }

    private String getPlacementId(String placementName) {
        String placementId = mPlacementIdMap.get(placementName);
        if (placementId == null) {
            // A new name gets a random UUID. Later lookups of the same name return that UUID
            // because it is stored here.
            placementId = UUID.randomUUID().toString();
            mPlacementIdMap.put(placementName, placementId);
        }
        return placementId;
    }

    void setExtraProperties(Map<String, String> extraProperties) {
        // Each flag keeps its previous value when the key is absent, so repeated calls only change
        // what they name.
        mIsUsedInTaboolaWidget = MapUtils.getValueOrDefault(extraProperties, "isUsedInTaboolaWidget", mIsUsedInTaboolaWidget);
        mEnableHorizontalScroll = MapUtils.getValueOrDefault(extraProperties, "enableHorizontalScroll", mEnableHorizontalScroll);
        mDisableLocationCollection = MapUtils.getValueOrDefault(extraProperties, PropertyResolver.resolve(ExtraProperty.DISABLE_LOCATION_COLLECTION), mDisableLocationCollection);
        mCheckHiddenWidget = MapUtils.getValueOrDefault(extraProperties, PropertyResolver.resolve(ExtraProperty.VISIBLE_CHECK_HIDDEN_WIDGET), mCheckHiddenWidget);
        // `extraProperties` must not be null and must be mutable, since it is read and written
        // directly.
        String ccpaValue = extraProperties.get("cdns");
        if (ccpaValue != null) {
            // The stored value is replaced with the validated form before the map is merged into
            // the extra data.
            extraProperties.put("cdns", CcpaUtil.validateAndReturnCcpaValue(ccpaValue));
        }

        // These extras are handled natively, so they are not passed on with the extra data
        extraProperties.remove(PropertyResolver.resolve(ExtraProperty.DISABLE_LOCATION_COLLECTION));
        extraProperties.remove("enableHorizontalScroll");

        // The mediation source is read only in widget mode. Otherwise the value from an earlier
        // call stays in place.
        if (mIsUsedInTaboolaWidget) {
            mMediatedVia = extraProperties.get("mediatedVia");
        }
        mOverrideOrganicClickEvents = MapUtils.getValueOrDefault(extraProperties, PropertyResolver.resolve(ExtraProperty.OVERRIDE_ORGANIC_CLICK_EVENTS), mOverrideOrganicClickEvents);
        // The previous value, or false when unset, becomes the default, so a call without this key
        // does not reset it.
        boolean defaultValueAllowNonOrganicClickOverride = mShouldAllowNonOrganicClickOverride != null && mShouldAllowNonOrganicClickOverride.booleanValue();
        mShouldAllowNonOrganicClickOverride = MapUtils.getValueOrDefault(extraProperties, "allowNonOrganicClickOverride", defaultValueAllowNonOrganicClickOverride);

        // The first map is kept by reference. Later calls merge into it, and new values win on
        // duplicate keys.
        if (mExtraData != null) {
            mExtraData.putAll(extraProperties);
        } else {
            mExtraData = extraProperties;
        }
    }

    boolean isSdkMonitorEnabled() {
        return TaboolaJs.getInstance().isSdkMonitorEnabled();
    }

    void sendRenderSuccessful(final String placementName) {
        final String placementId = getPlacementId(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the constructor's messenger post and on the main thread.
                TaboolaJs.getInstance().getSdkMonitorManager().sendWebPlacementRenderSuccess(placementId, getSdkType(), placementName, mWebViewMessenger);
            }
        });
    }

    public void prepareAndSendParamsToMonitor(final String placementName, final HashMap<String, String> paramsMap) {
        if (isSdkMonitorEnabled()) {
            final String placementId = getPlacementId(placementName);
            // Unlike the render reports, this runs on the calling thread and only when the monitor
            // is enabled.
            TaboolaJs.getInstance().sendWebPlacementFetchContent(placementId, getSdkType(), placementName, paramsMap);
        }
    }

    void sendRenderFailed(final String placementName) {
        final String placementId = getPlacementId(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TaboolaJs.getInstance().getSdkMonitorManager().sendWebPlacementRenderFailed(placementId, getSdkType(), placementName, mWebViewMessenger);
            }
        });
    }

    void sendMonitorData(String placementName, final String placementMonitorData, final String extraMonitorData) {
        // Uses a plain lookup rather than `getPlacementId`, so a name that was never rendered or
        // clicked yields a null ID.
        final String placementId = mPlacementIdMap.get(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TaboolaJs.getInstance().getSdkMonitorManager().sendWebPlacementMonitorData(placementId, placementMonitorData, extraMonitorData);
            }
        });
    }

    void sendPlacementClicked(String placementName) {
        final String placementId = getPlacementId(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TaboolaJs.getInstance().getSdkMonitorManager().sendWebPlacementClicked(placementId);
            }
        });
    }

    void showProgressBar() {
        callJsFunction("taboolaProgressBarShow()");
    }

    void scrollToTop() {
        callJsFunction("document.body.scrollTop = 0;");
    }

    public void notifyUpdateHeight() {
        emitTaboolaBridgeEvent("onAttachedToWindow", null);
    }

    public void addJsInitDataObserver(JsInitDataObserver jsInitDataListener) {
        // Does nothing until `registerWebView` has created the interface object, or after
        // unregistering.
        if (injectedObject != null) {
            injectedObject.addJsInitDataObserver(jsInitDataListener);
        }
    }

    public void reportUserAction(final int actionType, final String dataJsonString) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TaboolaJs.getInstance().reportUserAction(actionType, dataJsonString);
            }
        });
    }

    private void addGdprInfo(JSONObject deviceData) throws JSONException {
        try {
            if (mWebView != null) {
                Context context = mWebView.getContext().getApplicationContext();
                // The v1 and v2 consent data are checked independently, so the device data may
                // contain either, both or neither.
                if (GDPRUtils.getCmpPresentValue(context)) {
                    JSONObject gdprJson = getCmpDataJson(GDPRUtils.isSubjectToGdpr(context), GDPRUtils.getConsentString(context));
                    deviceData.put("gdpr", gdprJson);
                    Log.d(TAG, "GDPRInfo | v1 detected | json = " + gdprJson.toString());
                }

                if (GDPRUtils.getCmpPresentValueV2(context)) {
                    JSONObject gdprJson = getCmpDataJson(GDPRUtils.isSubjectToGdprV2(context), GDPRUtils.getConsentStringV2(context));
                    deviceData.put("gdprV2", gdprJson);
                    Log.d(TAG, "GDPRInfo | v2 detected | json = " + gdprJson.toString());
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Builds the same three-field object for both consent versions. Only the applies flag and the
     * consent string differ.
     */
    private JSONObject getCmpDataJson(boolean subjectToGdpr, String consentString) throws JSONException {
        JSONObject cmpDataJsonObject = new JSONObject();
        cmpDataJsonObject.put("cmpStatus", "0");
        cmpDataJsonObject.put("gdprApplies", subjectToGdpr);
        cmpDataJsonObject.put("consentData", consentString);
        return cmpDataJsonObject;
    }

    private void addHorizontalFlag(JSONObject deviceData) throws JSONException {
        // The flag is sent only when the view is in widget mode and horizontal scroll was
        // requested. The property itself was removed from the extra data in `setExtraProperties`.
        if (mWebView != null && mIsUsedInTaboolaWidget && mEnableHorizontalScroll) {
            deviceData.put("enableHorizontalScroll", true);
        }
    }

    private void addCcpaInfo(JSONObject deviceData) throws JSONException {
        if (mWebView != null) {
            Context context = mWebView.getContext().getApplicationContext();
            String ccpaString = CcpaUtil.getAppPrivacyString(context);
            // An empty privacy string is omitted rather than sent as an empty value.
            if (!TextUtils.isEmpty(ccpaString)) {
                deviceData.put(CCPA_PS_KEY, ccpaString);
            }
        }
    }

    public void updatePassedAction(int actionType, String dataJsonString) {
        JSONObject updateActionObject = new JSONObject();
        try {
            updateActionObject.put("action", actionType);
            // `dataJsonString` is stored as a JSON string value, so the page receives it escaped,
            // not as a nested object.
            updateActionObject.put("data", dataJsonString);
            emitTaboolaBridgeEvent(UPDATE_PASSED_ACTION, updateActionObject.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "UpdatePassedAction : " + e.getMessage());
        }
    }

    void refreshContent() {
        emitTaboolaBridgeEvent(REFRESH_CONTENT, null);
    }

    void updateContent() {
        emitTaboolaBridgeEvent(UPDATE_CONTENT, null);
    }

    void updateContentCompleted() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the singleton is notified on the main thread, whatever thread called
                // this.
                TaboolaJs.getInstance().updateContentCompleted(WebViewManager.this);
            }
        });
    }

    // -------------- Getters and Setters --------------

    public TaboolaOnClickListener getOnClickListener() {
        return mTaboolaOnClickListener;
    }

    OnRenderListener getOnRenderListener() {
        return mOnRenderListener;
    }

    OnResizeListener getOnResizeListener() {
        return mOnResizeListener;
    }

    public TaboolaUpdateContentListener getOnUpdateContentListener() {
        return mTaboolaUpdateContentListener;
    }

    String getSdkType() {
        // The label depends on widget mode and is used both in the device data and in every
        // monitor report.
        return mIsUsedInTaboolaWidget ? "Taboola Android SDK" : "Taboola Android SDK - JS";
    }

    public String getTag() {
        return mTag;
    }

    WebView getWebView() {
        // Returns null after `unregisterWebView`.
        return mWebView;
    }

    boolean isAlive() {
        return mIsAlive;
    }

    public boolean isOverrideOrganicClickEvents() {
        return mOverrideOrganicClickEvents;
    }

    void setDidRender(boolean didRender) {
        this.didRender = didRender;
    }

    public void setOnClickListener(TaboolaOnClickListener taboolaOnClickListener) {
        this.mTaboolaOnClickListener = taboolaOnClickListener;
    }

    void setOnRenderListener(OnRenderListener onRenderListener) {
        this.mOnRenderListener = onRenderListener;
    }

    void setOnResizeListener(OnResizeListener onResizeListener) {
        this.mOnResizeListener = onResizeListener;
    }

    public void setOnUpdateContentListener(TaboolaUpdateContentListener taboolaUpdateContentListener) {
        this.mTaboolaUpdateContentListener = taboolaUpdateContentListener;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    Boolean shouldAllowNonOrganicClickOverride() {
        return mShouldAllowNonOrganicClickOverride;
    }

    /**
     * Holds only a weak reference, so a queued monitor message does not keep the manager alive.
     * Messages arriving after it is collected are ignored.
     */
    private static class JsMonitorHandler extends Handler {

        private final WeakReference<WebViewManager> mWebViewManagerWeakReference;

        JsMonitorHandler(WebViewManager webViewManager) {
            this.mWebViewManagerWeakReference = new WeakReference<>(webViewManager);
        }

        @Override
        public void handleMessage(Message msg) {
            // Malformed bundle values make `toJsLiteral` throw. The catch drops that message
            // instead of sending broken JavaScript.
            try {
                switch (msg.what) {
                    // highlight placement message
                    case 291:
                        WebViewManager webViewManager = mWebViewManagerWeakReference.get();
                        if (webViewManager != null) {
                            webViewManager.emitTaboolaBridgeEvent(HIGHLIGHT_PLACEMENT, toJsLiteral(msg.getData().getString("PLACEMENT_NAME_BUNDLE_KEY")));
                        }
                        break;
                    // edit properties message
                    case 231:
                        webViewManager = mWebViewManagerWeakReference.get();
                        if (webViewManager != null) {
                            // Two literals joined by a comma form the two arguments of the emitted
                            // call.
                            webViewManager.emitTaboolaBridgeEvent(EDIT_PROPERTIES,
                                toJsLiteral(msg.getData().getString("PLACEMENT_NAME_BUNDLE_KEY")) + "," +
                                    toJsLiteral(msg.getData().getString("WEB_NEW_PROPERTIES_JSON_BUNDLE_KEY")));
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.e(TAG, "handleMessage: invalid monitor data " + e.toString(), e);
            }
        }

        /**
         * Turns bundle text into a single JavaScript literal. Missing text becomes `null`, and
         * anything other than exactly one JSON value throws.
         */
        private static String toJsLiteral(String value) throws JSONException {
            if (value == null) {
                return "null";
            }
            JSONTokener tokener = new JSONTokener(value);
            Object parsed = tokener.nextValue();
            // Rejects trailing content. For example, `{"a":1}` passes, but `{"a":1};x` throws here
            // because characters remain after the value.
            if (tokener.nextClean() != 0) {
                throw new JSONException("Unexpected content after value");
            }
            // Strings are re-quoted with JSON escaping, and other values are re-serialized. Only
            // parsed JSON reaches the emitted script.
            return parsed instanceof String ? JSONObject.quote((String) parsed) : String.valueOf(parsed);
        }
    }
}
