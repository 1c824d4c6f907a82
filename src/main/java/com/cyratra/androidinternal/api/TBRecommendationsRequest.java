/*
 * Builds the parameter set for a recommendations call. It holds a flat map of query keys to string
 * values plus placement requests keyed by name, and generateQueryParameters merges the two into
 * one map. Setters write into the key map and return this for chaining, and the page URL setter
 * also derives source.id from the URL path. createNextBatchRequest builds a follow-up request from
 * the query map and one placement, and the object crosses a Parcel as a Bundle holding both maps.
 */
package com.cyratra.androidinternal.api;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TBRecommendationsRequest implements PublicApi.PublicTBRecommendationsRequest, Parcelable {

    private static final String TAG = "TBRecommendationsRequest";

    private static final String QUERY_PARAMS_KEY_SOURCETYPE = "source.type";
    private static final String QUERY_PARAMS_KEY_SOURCEURL = "source.url";
    private static final String QUERY_PARAMS_KEY_CCPA_IAB_PRIVACY_STRING = "user.ccpa.privacystring";

    /**
     * Keyed by placement name; addPlacementRequest refuses a name already present.
     */
    private HashMap<String, TBPlacementRequest> mPlacementRequests = new HashMap<>();
    private HashMap<String, String> mQueryParameters = new HashMap<>();

    TBRecommendationsRequest() {

    }

    /**
     * Rebuilds both maps from the Bundle written by writeToParcel, so the two keys must match the
     * ones used there; the casts are unchecked, and a missing key leaves that field null.
     */
    protected TBRecommendationsRequest(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        Serializable placementRequestsHashMapSerializable = bundle.getSerializable("placementRequests");
        Serializable queryParamsHashMapSerializable = bundle.getSerializable("queryParameters");
        mPlacementRequests = (HashMap<String, TBPlacementRequest>) placementRequestsHashMapSerializable;
        mQueryParameters = (HashMap<String, String>) queryParamsHashMapSerializable;
    }

    public TBRecommendationsRequest(String pageUrl, String sourceType) {
        setPageUrl(pageUrl);
        setSourceType(sourceType);
    }

    /**
     * A second request with a name already present throws IllegalArgumentException; otherwise ids
     * follow arrival order, so the first placement gets id 1 and the third gets 3.
     */
    public TBRecommendationsRequest addPlacementRequest(TBPlacementRequest tbPlacementRequest){
        if (mPlacementRequests.containsKey(tbPlacementRequest.getName())) {
            throw new IllegalArgumentException("TBPlacementRequest with the same placementName already exists in this TBRecommendationsRequest");
        }

        tbPlacementRequest.setId(mPlacementRequests.size() + 1);
        mPlacementRequests.put(tbPlacementRequest.getName(), tbPlacementRequest);
        return this;
    }

    public TBRecommendationsRequest setSourceType(String sourceType) {
        mQueryParameters.put(QUERY_PARAMS_KEY_SOURCETYPE, sourceType);
        return this;
    }

    public String getSourceType() {
        return mQueryParameters.get(QUERY_PARAMS_KEY_SOURCETYPE);
    }

    /**
     * Writes both source.id and source.url; an empty or null URL yields source.id "/" while
     * source.url keeps the value as given.
     */
    public TBRecommendationsRequest setPageUrl(String pageUrl) {
        String sourceId = extractSourceId(pageUrl);
        setSourceId(sourceId);
        setSourceUrl(pageUrl);
        return this;
    }

    public TBRecommendationsRequest setUserReferrer(String userReferrer) {
        mQueryParameters.put("user.referrer", userReferrer);
        return this;
    }

    public TBRecommendationsRequest setUserUnifiedId(String userUnifiedId) {
        mQueryParameters.put("user.unified-id", userUnifiedId);
        return this;
    }

    public TBRecommendationsRequest setSourceId(String sourceId) {
        mQueryParameters.put("source.id", sourceId);
        return this;
    }

    TBRecommendationsRequest setDeviceId(String deviceId) {
        mQueryParameters.put("device.id", deviceId);
        return this;
    }

    public TBRecommendationsRequest setViewId(String viewId) {
        mQueryParameters.put("view.id", viewId);
        return this;
    }

    String getViewId() {
        return mQueryParameters.get("view.id");
    }

    TBRecommendationsRequest setUserSession(String userSession) {
        mQueryParameters.put("user.session", userSession);
        return this;
    }

    TBRecommendationsRequest setAppType(String appType) {
        mQueryParameters.put("app.type", appType);
        return this;
    }

    TBRecommendationsRequest setApiKey(String apiKey) {
        mQueryParameters.put("app.apikey", apiKey);
        return this;
    }

    TBRecommendationsRequest setAppName(String appName) {
        mQueryParameters.put("app.name", appName);
        return this;
    }

    /**
     * Accepts any key, so it can replace values written by the named setters; for example,
     * putApiParam("source.url", x) overrides the page URL.
     */
    TBRecommendationsRequest putApiParam(String apiName, String apiValue) {
        mQueryParameters.put(apiName, apiValue);
        return this;
    }

    TBRecommendationsRequest setAdditionalData(String aData) {
        mQueryParameters.put("ad", aData);
        return this;
    }

    TBRecommendationsRequest setIABSubjectToGdpr(String applies) {
        mQueryParameters.put("gdpr.applies", applies);
        return this;
    }

    /**
     * The purpose string itself is the key, so each distinct purpose gets its own entry and
     * repeating a purpose replaces its value.
     */
    TBRecommendationsRequest setIABDaisyBit(String purpose, String daisyBit) {
        mQueryParameters.put(purpose, daisyBit);
        return this;
    }

    TBRecommendationsRequest setCcpaPrivacyString(String privacyString) {
        mQueryParameters.put(QUERY_PARAMS_KEY_CCPA_IAB_PRIVACY_STRING, privacyString);
        return this;
    }

    private TBRecommendationsRequest setSourceUrl(String sourceUrl) {
        mQueryParameters.put(QUERY_PARAMS_KEY_SOURCEURL, sourceUrl);
        return this;
    }

    public String getSourceUrl() {
        return mQueryParameters.get(QUERY_PARAMS_KEY_SOURCEURL);
    }

    /**
     * Copies the base map, then merges each placement's own parameters over it. A placement key
     * overrides a base key, and between placements the one visited later in HashMap order wins.
     * Neither stored map is changed.
     */
    HashMap<String, String> generateQueryParameters() {
        HashMap<String, String> queryParameters = new HashMap<>(mQueryParameters);
        for (Map.Entry<String, TBPlacementRequest> entry : mPlacementRequests.entrySet()) {
            queryParameters.putAll(entry.getValue().generatePlacementQueryParameters());
        }
        return queryParameters;
    }

    /**
     * The new request holds this request's query map by reference, not a copy, so later puts on
     * either request show in both. The chosen placement object is reused as well: its batch
     * counter is bumped, and addPlacementRequest gives it id 1 as the only entry.
     */
    TBRecommendationsRequest createNextBatchRequest(String placementName) {
        TBRecommendationsRequest nextBatchRequest = new TBRecommendationsRequest();
        nextBatchRequest.setQueryParameters(this.mQueryParameters);
        // The fallback is whichever entry the HashMap iterates first, not necessarily the first
        // one added; with no placements, next() throws NoSuchElementException.
        TBPlacementRequest placementRequest = mPlacementRequests.get(placementName);
        if (placementRequest == null) {
            // Unknown placement name: fall back to the first placement request
            placementRequest = mPlacementRequests.values().iterator().next();
        }

        placementRequest.incrementBatchCounter();
        nextBatchRequest.addPlacementRequest(placementRequest);
        return nextBatchRequest;
    }

    /**
     * Returns the live map, so a caller's changes alter this request; getQueryParameters behaves
     * the same way.
     */
    HashMap<String, TBPlacementRequest> getPlacementRequests() {
        return mPlacementRequests;
    }

    HashMap<String, String> getQueryParameters() {
        return mQueryParameters;
    }

    TBRecommendationsRequest setQueryParameters(HashMap<String, String> queryParameters) {
        this.mQueryParameters = queryParameters;
        return this;
    }

    /**
     * Takes everything after the URL's authority (path, query and fragment) as the source id. An
     * empty or null URL, a URL with no authority, or nothing after the authority all give "/".
     * indexOf finds the authority's first occurrence, so an authority starting at index 8 with
     * length 11 makes the id the substring from index 19.
     */
    private String extractSourceId(String pageUrl) {
        String sourceId = "/";
        if (TextUtils.isEmpty(pageUrl)) {
            return sourceId;
        }
        String uriAuthority = Uri.parse(pageUrl).getAuthority();
        if (uriAuthority != null) {
            int authorityEndIndex = pageUrl.indexOf(uriAuthority) + uriAuthority.length();
            sourceId = pageUrl.substring(authorityEndIndex);
        }

        if (TextUtils.isEmpty(sourceId)) {
            sourceId = "/";
        }

        return sourceId;
    }

    /**
     * Stores both maps as Serializable values under the keys the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("placementRequests", mPlacementRequests);
        bundle.putSerializable("queryParameters", mQueryParameters);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TBRecommendationsRequest> CREATOR = new Creator<TBRecommendationsRequest>() {
        @Override
        public TBRecommendationsRequest createFromParcel(Parcel in) {
            return new TBRecommendationsRequest(in);
        }

        @Override
        public TBRecommendationsRequest[] newArray(int size) {
            return new TBRecommendationsRequest[size];
        }
    };
}
