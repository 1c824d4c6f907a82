/*
 * Builds every request to the recommendations server as a URL of the publisher's endpoint with
 * sorted, encoded parameters, and sends it through the NetworkManager's HttpManager. init must run
 * before fetchRecommendations, which fills each request with the api key, app name, advertising
 * id, view id, session and privacy strings, then names each answered placement and attaches its
 * next-batch request so getNextBatchForPlacement can reuse it. The session from the last response
 * is kept and sent with later requests, placement notifications and client events. Placement
 * events also keep a monitor messenger per placement until sendApiAvailable or sendApiVisible
 * hands it to the SDK monitor.
 */
package com.cyratra.androidinternal.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Messenger;

import com.cyratra.androidinternal.Taboola;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.configuration.ConfigManager;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.js.TaboolaJs;
import com.cyratra.androidinternal.listeners.TaboolaOnClickListenerCustomData;
import com.cyratra.androidinternal.utils.CcpaUtil;
import com.cyratra.androidinternal.utils.GDPRUtils;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native API of one publisher: its api key and extra properties, its listeners, and the
 * recommendations server (the setting "cyratra.api_url"): requests of placements and their next
 * batches, the placements' available and visible events, clients' events; item clicks fire their
 * click pixels and open the item unless the app's listener keeps the click.
 */
public class TBPublisherApi {
    private static final String TAG = TBPublisherApi.class.getSimpleName();
    /**
     * Read once when the class loads, so setting the property later does not change the server of
     * this process.
     */
    private static final String API_URL = System.getProperty("cyratra.api_url", "https://api.example/recommendations");
    private final NetworkManager mNetworkManager;
    private final String mPublisherId;
    private final AdvertisingIdInfo mAdvertisingIdInfo;
    private final Map<String, String> mExtraProperties = new HashMap<>();
    /**
     * One messenger per placement id, put by its available or visible event and taken out when the
     * monitor event is sent; a second event before that replaces the first.
     */
    private final Map<String, Messenger> mMonitorMessengers = new HashMap<>();
    /**
     * Construction time in milliseconds, used as the view id of every request that has none, so
     * all such requests of this instance share it.
     */
    private final String mViewId = String.valueOf(System.currentTimeMillis());
    private Context mApplicationContext;
    private String mApiKey;
    private boolean mIsInitialized;
    /**
     * Session from the last readable response; null until then, and url leaves a null session out
     * of notification URLs.
     */
    private String mUserSession;
    private TaboolaOnClickListener mOnClickListener;
    private TaboolaOnClickListenerCustomData mOnClickListenerCustomData;
    /**
     * Only stored and returned here.
     */
    private int mOnClickIgnoreTimeMs;
    private Drawable mImagePlaceholder;
    private TestHelperInternal.SdkEventsTestListener mSdkEventsTestListener;

    public TBPublisherApi(NetworkManager networkManager, ConfigManager configManager, AdvertisingIdInfo advertisingIdInfo) {
        // Leaves the publisher id null.
        this(networkManager, configManager, null, advertisingIdInfo);
    }

    public TBPublisherApi(NetworkManager networkManager, ConfigManager configManager, String publisherId, AdvertisingIdInfo advertisingIdInfo) {
        mNetworkManager = networkManager;
        mPublisherId = publisherId;
        mAdvertisingIdInfo = advertisingIdInfo;
    }

    /**
     * The context and api key are set before the image loader and SDK monitor start, and the flag
     * last, so fetchRecommendations keeps failing until both have started.
     */
    public void init(Context context, String apiKey, Map<String, String> extraProperties) {
        mApplicationContext = context.getApplicationContext();
        mApiKey = apiKey;
        if (extraProperties != null) {
            setExtraProperties(extraProperties);
        }
        TaboolaApi.getInstance().createPicasso(mApplicationContext);
        TaboolaApi.getInstance().initSdkMonitor(mApplicationContext);
        mIsInitialized = true;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Only adds to the extra properties; the api key and the initialized state stay as they are,
     * and null is ignored.
     */
    public void updateCurrentPublisher(Map<String, String> extraProperties) {
        if (extraProperties != null) {
            setExtraProperties(extraProperties);
        }
    }

    public void fetchRecommendations(final TBRecommendationsRequest request, final TBRecommendationRequestCallback callback) {
        // Both refusals go to the callback instead of being thrown, so callers see them as failed
        // fetches.
        if (!mIsInitialized) {
            callback.onRecommendationsFailed(new IllegalStateException("TaboolaApi is not initialized for " + mPublisherId));
            return;
        }
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPublisherId)) {
            callback.onRecommendationsFailed(new IllegalStateException("The kill switch is on for " + mPublisherId));
            return;
        }
        // The advertising id is empty while its lookup has not finished or Play services has none.
        request.setApiKey(mApiKey).setAppType("mobile").setAppName(mApplicationContext.getPackageName())
                .setDeviceId(mAdvertisingIdInfo.getAdvertisingId());
        // A view id already on the request is kept; only requests without one take this
        // instance's.
        if (request.getViewId() == null) {
            request.setViewId(mViewId);
        }
        if (mUserSession != null) {
            request.setUserSession(mUserSession);
        }
        // The GDPR flag is sent only when a consent tool is present.
        if (GDPRUtils.getCmpPresentValueV2(mApplicationContext)) {
            request.setIABSubjectToGdpr(String.valueOf(GDPRUtils.isSubjectToGdprV2(mApplicationContext)));
        }
        // The CCPA string is added only when it is not empty.
        String ccpa = CcpaUtil.getAppPrivacyString(mApplicationContext);
        if (!ccpa.isEmpty()) {
            request.setCcpaPrivacyString(ccpa);
        }
        String url = url("recommendations", request.generateQueryParameters());
        // The monitor gets the same URL that is fetched, and only when both the monitor and its
        // network watching are on.
        if (isSdkMonitorEnabled() && TaboolaApi.getInstance().isShouldMonitorNetwork()) {
            TaboolaApi.getInstance().sendUrlToMonitor(url);
        }
        mNetworkManager.getHttpManager().get(url, null, "recommendations", mPublisherId, new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                TBRecommendationsResponse recommendations =
                        new TypeAdapterTBRecommendationResponse().deserializeTBRecommendationsResponse(mPublisherId, response.getBody());
                // A body that can't be read as a response is reported as a failure carrying the
                // body, and the kept session is left unchanged.
                if (recommendations == null) {
                    callback.onRecommendationsFailed(new IllegalStateException("Unreadable recommendations: " + response.getBody()));
                    return;
                }
                // The response's session replaces the kept one, and later requests, notifications
                // and client events carry it.
                mUserSession = recommendations.getSession();
                for (Map.Entry<String, TBPlacement> entry : recommendations.getPlacementsMap().entrySet()) {
                    entry.getValue().setName(entry.getKey());
                    entry.getValue().setPlacementKey(entry.getKey());
                    // Each placement gets its answered name as name and key, and a next-batch
                    // request made from this request under the name the request itself used.
                    entry.getValue().setNextBatchRequest(request.createNextBatchRequest(requestedName(request, entry.getKey())));
                }
                callback.onRecommendationsFetched(recommendations);
            }

            @Override
            public void onError(HttpError error) {
                // HTTP errors are wrapped in a plain Exception carrying the error's text.
                callback.onRecommendationsFailed(new Exception(error.toString()));
            }
        });
    }

    /** The name under which the request holds the placement that was answered under the name it was sent as ("NAME N"). */
    private static String requestedName(TBRecommendationsRequest request, String answeredName) {
        // Compares the answered name with the name each placement request writes in its own query;
        // for example a request with id 2 is matched through its "placement2.name" value.
        for (TBPlacementRequest placementRequest : request.getPlacementRequests().values()) {
            if (answeredName.equals(placementRequest.generatePlacementQueryParameters().get("placement" + placementRequest.getId() + ".name"))) {
                return placementRequest.getName();
            }
        }
        // With no match the answered name is used as it is.
        return answeredName;
    }

    public void getNextBatchForPlacement(TBPlacement placement, TBRecommendationRequestCallback callback) {
        // Goes through the full fetch, so the initialization and kill-switch checks apply here
        // too.
        fetchRecommendations(placement.getNextBatchRequest(), callback);
    }

    public void getNextBatchForPlacement(TBPlacement placement, int contentToReturn, TBRecommendationRequestCallback callback) {
        // Sets the count on the first placement request the next-batch request iterates, then
        // fetches that same request.
        placement.getNextBatchRequest().getPlacementRequests().values().iterator().next().setRecCount(contentToReturn);
        fetchRecommendations(placement.getNextBatchRequest(), callback);
    }

    /** One request for the next batch of each of the placements. */
    public void getNextBatchForPlacements(TBRecommendationRequestCallback callback, TBPlacement... placements) {
        TBRecommendationsRequest request = new TBRecommendationsRequest();
        // Query parameters come from the first placement alone, so at least one placement must be
        // passed.
        request.setQueryParameters(placements[0].getNextBatchRequest().getQueryParameters());
        for (TBPlacement placement : placements) {
            // Each placement adds only the first of its placement requests.
            request.addPlacementRequest(placement.getNextBatchRequest().getPlacementRequests().values().iterator().next());
        }
        fetchRecommendations(request, callback);
    }

    public void handleAttributionClick(Context context) {
        // The publisher id is encoded as the query value of the attribution page under API_URL.
        TaboolaJs.getInstance().openUrlInTabsOrBrowser(context, API_URL + "/attribution?publisher=" + Uri.encode(mPublisherId));
    }

    public void onPlacementAvailable(String placementId, TBPlacement placement) {
        // The messenger is kept before the notification goes out, so the following
        // sendApiAvailable finds it.
        keepMonitorMessenger(placementId, placement);
        notifyPlacement("notify-available", placementId);
    }

    public void onPlacementVisible(String placementId, TBPlacement placement) {
        keepMonitorMessenger(placementId, placement);
        notifyPlacement("notify-visible", placementId);
    }

    /** The placement's handler of the monitor's commands, for the sendApiAvailable or sendApiVisible that follows. */
    private void keepMonitorMessenger(String placementId, TBPlacement placement) {
        if (isSdkMonitorEnabled()) {
            // With the monitor off nothing is kept, so sendApiAvailable and sendApiVisible then
            // pass null.
            mMonitorMessengers.put(placementId, new Messenger(placement.getApiMonitorHandler()));
        }
    }

    private void notifyPlacement(String event, String placementId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", placementId);
        params.put("session", mUserSession);
        params.put("app.apikey", mApiKey);
        // Result is not awaited; for example id "p1", no session and api key "k" give
        // API_URL/PUB/notify-available?app.apikey=k&id=p1 for publisher PUB, keys sorted and the
        // null session dropped.
        mNetworkManager.getHttpManager().get(url(event, params));
    }

    public void sendApiAvailable(String placementId) {
        // Removing the messenger hands it to the monitor at most once; a second call for the same
        // placement passes null.
        TaboolaApi.getInstance().getSdkMonitorManager().sendApiPlacementEvent(placementId, "available", mMonitorMessengers.remove(placementId));
    }

    public void sendApiVisible(String placementId) {
        TaboolaApi.getInstance().getSdkMonitorManager().sendApiPlacementEvent(placementId, "visible", mMonitorMessengers.remove(placementId));
    }

    public void reportClientEvent(String eventName, Map<String, String> props, String eventType, String placementOrItemId) {
        try {
            // A null props map becomes an empty JSON object; the event is posted to the
            // client-event endpoint with no query parameters.
            JSONObject event = new JSONObject().put("name", eventName).put("type", eventType).put("id", placementOrItemId)
                    .put("session", mUserSession).put("props", props == null ? new JSONObject() : new JSONObject(props));
            mNetworkManager.getHttpManager().post(url("client-event", new HashMap<String, String>()), event);
        } catch (JSONException e) {
            // A JSON failure is only logged, and nothing is sent.
            Logger.e(TAG, "reportClientEvent | " + e.getMessage());
        }
    }

    public void onItemClick(Context context, String placementName, String placementId, String itemId, String clickUrl,
                            boolean isOrganic, String itemType, List<String> clickPixels, String customData) {
        // Click pixels are requested before any listener is asked, so they fire even when the app
        // keeps the click.
        if (clickPixels != null) {
            for (String pixel : clickPixels) {
                mNetworkManager.getHttpManager().get(pixel);
            }
        }
        // Starts as open, and each listener can only turn it to false.
        boolean open = true;
        if (mOnClickListener != null) {
            open = mOnClickListener.onItemClick(placementName, itemId, clickUrl, isOrganic);
        }
        if (mOnClickListenerCustomData != null) {
            // The &= still calls this listener when the first answered false, so both hear every
            // click; for example true then false leaves the item unopened.
            open &= mOnClickListenerCustomData.onItemClick(new TaboolaOnClickListenerCustomData.ClickData(
                    placementName, itemId, clickUrl, isOrganic, customData));
        }
        if (open) {
            TaboolaJs.getInstance().openUrlInTabsOrBrowser(context, clickUrl);
        }
    }

    /** The server's endpoint for the publisher, with the parameters, sorted and encoded. */
    private String url(String endpoint, Map<String, String> params) {
        StringBuilder url = new StringBuilder(API_URL).append('/').append(Uri.encode(mPublisherId)).append('/').append(endpoint);
        char separator = '?';
        // Sorting through a TreeMap makes equal maps give the same URL whatever their iteration
        // order.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            // Null values are skipped and the separator turns to '&' only after a parameter is
            // written, so a map of only nulls gives no '?'.
            if (param.getValue() != null) {
                url.append(separator).append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
                separator = '&';
            }
        }
        return url.toString();
    }

    public void setOnClickListener(TaboolaOnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnClickListenerCustomData(TaboolaOnClickListenerCustomData listener) {
        mOnClickListenerCustomData = listener;
    }

    public void setOnClickIgnoreTimeMs(int timeInMs) {
        mOnClickIgnoreTimeMs = timeInMs;
    }

    public int getOnClickIgnoreTimeMs() {
        return mOnClickIgnoreTimeMs;
    }

    public void setLogLevel(int logLevel) {
        Logger.setLogLevel(logLevel);
    }

    public void setImagePlaceholder(Drawable drawable) {
        mImagePlaceholder = drawable;
    }

    public Drawable getImagePlaceholder() {
        return mImagePlaceholder;
    }

    void setSdkEventsTestListener(TestHelperInternal.SdkEventsTestListener listener) {
        mSdkEventsTestListener = listener;
    }

    /** Adds to the extra properties: "overrideImageLoad", "enableRawDataResponse", "enableFullRawDataResponse". */
    public TBPublisherApi setExtraProperties(Map<String, String> properties) {
        // Later values replace earlier ones of the same key; no key is ever removed.
        mExtraProperties.putAll(properties);
        return this;
    }

    /**
     * The api key, session, view id and extra properties stay; fetchRecommendations fails until
     * init runs again.
     */
    public void clear() {
        mOnClickListener = null;
        mOnClickListenerCustomData = null;
        mSdkEventsTestListener = null;
        mIsInitialized = false;
    }

    public boolean isSdkMonitorEnabled() {
        return TaboolaApi.getInstance().isSdkMonitorEnabled();
    }

    public boolean isOverrideImageLoad() {
        // Reads the extra property with false as the default, as the two getters below do.
        return MapUtils.getValueOrDefault(mExtraProperties, "overrideImageLoad", false);
    }

    public boolean isEnabledRawDataResponse() {
        return MapUtils.getValueOrDefault(mExtraProperties, "enableRawDataResponse", false);
    }

    public boolean isEnabledFullRawDataResponse() {
        return MapUtils.getValueOrDefault(mExtraProperties, "enableFullRawDataResponse", false);
    }
}
