/*
 * Builds an analytics event whose payload is a string map, which it fills with defaults and device
 * and SDK details when the map is attached, then sends it through the network manager's events
 * handler and serializes it to and from JSON. setData is the central step: it fixes the event
 * type, normalizes configVariant and time, and adds device fields, all by writing into the
 * caller's map. isValid gates sending through the base class's sendEvent, so a publisher id must
 * be set with setPublisherId before sending.
 */
package com.cyratra.androidinternal.global_components.eventsmanager.events;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyratra.androidinternal.Taboola;
import com.cyratra.androidinternal.api.HttpError;
import com.cyratra.androidinternal.api.HttpManager;
import com.cyratra.androidinternal.api.HttpResponse;
import com.cyratra.androidinternal.global_components.TaboolaContextManager;
import com.cyratra.androidinternal.global_components.advertisingid.AdvertisingIdInfo;
import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.SdkDetailsHelper;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mobile event carrying a data map enriched with device and SDK details.
 */
public class TaboolaMobileEvent extends TaboolaEvent {
    private static final String TAG = TaboolaMobileEvent.class.getSimpleName();

    private static final String TIME = "time";
    private static final String DEFAULT_APP_TYPE = "mobile";
    private static final String EVENT_TYPE = "eventType";

    private static final String JSON_KEY_APP_TYPE_KEY = "appType";
    private static final String JSON_KEY_RESPONSE_ID = "responseId";
    private static final String JSON_KEY_SESSION_ID = "sessionId";
    private static final String JSON_KEY_API_KEY = "apiKey";
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_PUBLISHER_ID = "publisherId";

    // default configVariant
    private static final String CONFIG_VARIANT = "configVariant";
    private static final String CONFIG_DEF_VALUE = "general_msdk";
    /**
     * Length limit, exclusive, for eventType and configVariant: 19 characters pass, 20 fail.
     */
    private static final int EVENT_STR_MAX_LEN = 20;

    private String mSessionId;
    private String mResponseId;
    private String mApiKey;
    private String mAppType = DEFAULT_APP_TYPE;
    private Map<String, String> mData;
    private String mPublisherId;

    private Gson mGson = new Gson();


    public TaboolaMobileEvent(Map<String, String> data) {
        this(DEFAULT_APP_TYPE, data);
    }

    /**
     * The appType argument becomes the event type through the superclass, while mAppType keeps its
     * "mobile" default. The data map must be non-null and mutable, because setData writes into it.
     */
    public TaboolaMobileEvent(String appType, Map<String, String> data) {
        super(appType);

        setData(data);
    }

    @Override
    public boolean isValid() {
        String eventType = mData.get(EVENT_TYPE);

        String configVariant = mData.get(CONFIG_VARIANT);

        // mPublisherId is set only by setPublisherId or fromJson, so a freshly built event fails
        // here until a publisher id is supplied.
        return !TextUtils.isEmpty(mPublisherId) && !TextUtils.isEmpty(eventType) &&
                eventType.length() < EVENT_STR_MAX_LEN && !TextUtils.isEmpty(configVariant) &&
                configVariant.length() < EVENT_STR_MAX_LEN;

    }

    @Override
    public void extendedSendEvent(NetworkManager networkManager, final TaboolaEvent.SendEventCallback sendEventCallback) {
        // Adapts the HTTP callbacks to the send callback: any response counts as success, and any
        // HTTP error as failure.
        HttpManager.NetworkResponse response = new HttpManager.NetworkResponse() {
            @Override
            public void onResponse(HttpResponse response) {
                sendEventCallback.onSuccess();
            }

            @Override
            public void onError(HttpError error) {
                Logger.d("eventsmanager", "TaboolaMobileEvent | extendedSend()| error: " + error.toString());
                sendEventCallback.onFailure();
            }
        };
        networkManager.getEventsManagerHandler().reportMobileEvent(response, this);
    }

    //region Getters and Setters

    public String getApiKey() {
        return mApiKey;
    }

    public void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String appType) {
        mAppType = appType;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public void setPublisherId(String publisherId) {
        mPublisherId = publisherId;
        // Mirrors the id into the payload under "publisher", so getData and the serialized data
        // carry it too.
        this.mData.put("publisher", publisherId);
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public void setData(Map<String, String> data) {
        // mData is assigned first because addExtraData writes through mData, not through the
        // parameter.
        this.mData = data;

        // For a "Generic" event, the payload's extraParam becomes the real type and leaves the
        // map. For example, type "Generic" with {extraParam: "click"} becomes type "click" with
        // eventType "click" in the map.
        if(TextUtils.equals("Generic", getType()) && data.containsKey("extraParam")) {
            setType(data.remove("extraParam"));
        }
        data.put(EVENT_TYPE, getType());
        validateConfigVariant(data);
        validateTime(data);
        addExtraData();
    }

    private void addExtraData() {
        Context applicationContext = TaboolaContextManager.getInstance().getApplicationContext();
        AdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        // Without advertising id info the device id is an empty string, not a missing key.
        String advertisingId = advertisingIdInfo != null ? advertisingIdInfo.getAdvertisingId() : "";

        // These puts overwrite any values the caller already had under the same keys.
        mData.put("device_id", advertisingId);
        mData.put("os_version", Build.VERSION.RELEASE);
        mData.put("os_name", "Android");
        mData.put("device_manufacturer", Build.MANUFACTURER);
        mData.put("language", Locale.getDefault().getDisplayLanguage(Locale.US));
        mData.put("device_model", SdkDetailsHelper.getDeviceName());

        // app_version and carrier are only added when an application context is available, so the
        // payload may lack them.
        if (applicationContext != null) {
            mData.put("app_version", SdkDetailsHelper.getAppVersion(applicationContext));
            mData.put("carrier", SdkDetailsHelper.getCarrier(applicationContext));
        }

        mData.put("sdk_version", SdkDetailsHelper.SDK_VERSION);
    }


    private void validateTime(Map<String, String> data) {
        String timeString = data.get(TIME);
        long time = 0;


        // Timestamp.valueOf expects the "yyyy-mm-dd hh:mm:ss[.fffffffff]" form. An empty or
        // unparseable value leaves time at 0.
        if (!TextUtils.isEmpty(timeString)) {
            try {
                Timestamp timestamp = Timestamp.valueOf(timeString);
                time = timestamp.getTime();
            } catch (Exception e) {
                Logger.e(TAG, "time is not valid " + e.getMessage());
            }
        }

        // A missing or unparseable time, or one that parses to exactly 0 ms, is replaced with the
        // current local timestamp in the same text form.
        if (time == 0) {
            data.put(TIME, new Timestamp(System.currentTimeMillis()).toString());
        }
    }

    private void validateConfigVariant(Map<String, String> data) {
        if (data.containsKey(CONFIG_VARIANT)) {
            String variant = data.get(CONFIG_VARIANT);
            // An invalid variant is only logged and kept, so isValid rejects the event later. A
            // missing key gets the "general_msdk" default instead.
            if (TextUtils.isEmpty(variant) || variant.length() >= EVENT_STR_MAX_LEN) {
                Logger.e(TAG, "configVariant is not valid");
            }

        } else {
            data.put(CONFIG_VARIANT, CONFIG_DEF_VALUE);
        }
    }

    public String getDataAsString() {
        return mGson.toJson(mData);
    }

    //endregion

    // region Session Id / Response Id


    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getResponseId() {
        return mResponseId;
    }

    public void setResponseId(String responseId) {
        mResponseId = responseId;
    }

    //endregion


    //region Serialization

    @Override
    public JSONObject extendedToJson(JSONObject jsonResponse) throws JSONException {
        jsonResponse.put(JSON_KEY_SESSION_ID, mSessionId);
        jsonResponse.put(JSON_KEY_RESPONSE_ID, mResponseId);
        jsonResponse.put(JSON_KEY_API_KEY, mApiKey);
        jsonResponse.put(JSON_KEY_APP_TYPE_KEY, mAppType);
        jsonResponse.put(JSON_KEY_PUBLISHER_ID, mPublisherId);
        // The data map is stored as a Gson-encoded JSON string rather than a nested object, and
        // extendedFromJson decodes it the same way.
        jsonResponse.put(JSON_KEY_DATA, mGson.toJson(mData));
        return jsonResponse;
    }

    @Override
    public TaboolaEvent extendedFromJson(JSONObject jsonObject) {
        // optString yields an empty string for absent keys, so restored fields are "" rather than
        // null.
        mSessionId = jsonObject.optString(JSON_KEY_SESSION_ID);
        mResponseId = jsonObject.optString(JSON_KEY_RESPONSE_ID);
        mApiKey = jsonObject.optString(JSON_KEY_API_KEY);
        mAppType = jsonObject.optString(JSON_KEY_APP_TYPE_KEY);
        mPublisherId = jsonObject.optString(JSON_KEY_PUBLISHER_ID);

        String mapData = jsonObject.optString(JSON_KEY_DATA);
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        // The restored map replaces mData directly without going through setData, so defaults and
        // device details are not re-added. The JSON is expected to come from toJson, which already
        // included them.
        mData = mGson.fromJson(mapData, mapType);

        return this;
    }

    //endregion
}
