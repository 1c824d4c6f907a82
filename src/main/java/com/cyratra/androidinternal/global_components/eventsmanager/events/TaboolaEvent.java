package com.cyratra.androidinternal.global_components.eventsmanager.events;

import com.cyratra.androidinternal.global_components.network.NetworkManager;
import com.cyratra.androidinternal.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main event representation of the Taboola infrastructure.
 */
public abstract class TaboolaEvent extends HashMap<String, String> {

    private static final String TAG = TaboolaEvent.class.getSimpleName();
    private static final String JSON_KEY_EVENT_TYPE = "eventType";
    private String mType;

    /**
     * Constructs a new TaboolaEvent with given type.
     *
     * @param type type of event.
     */
    public TaboolaEvent(String type) {
        super();
        mType = type;
    }

    /**
     * Gets the type of event.
     *
     * @return type of event.
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets type of event.
     *
     * @param type type of event.
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Sends the event if it is valid, otherwise reports a failure to the callback.
     *
     * @param networkManager networkManager
     * @param callback       the callback to handle onSuccess or onFailure
     */
    public void sendEvent(NetworkManager networkManager, SendEventCallback callback) {
        // Validation runs before any network work; an invalid event never reaches
        // extendedSendEvent and the callback gets exactly one onFailure.
        if (!isValid()) {
            Logger.d(TAG, "Event is not valid.");
            callback.onFailure();
            return;
        }
        extendedSendEvent(networkManager, callback);
    }

    /**
     * Sends the event data to the Taboola backend.
     *
     * @param networkManager networkManager
     * @param callback       the callback to handle onSuccess or onFailure
     */
    public abstract void extendedSendEvent(NetworkManager networkManager, TaboolaEvent.SendEventCallback callback);

    public abstract boolean isValid();

    /**
     * Unpacks an event from JSONObject.
     *
     * @param jsonObject jsonObject.
     * @return this event, or null if jsonObject is null.
     */
    public TaboolaEvent fromJson(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                Logger.e(TAG, "Cannot load TaboolaEvent from JSON, jsonObject is null.");
                return null;
            }

            // optString yields an empty string, not null, when the key is absent, so the type is
            // overwritten with "" for JSON lacking eventType.
            setType(jsonObject.optString(JSON_KEY_EVENT_TYPE));
            extendedFromJson(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, "Exception: " + e.getLocalizedMessage());
        }

        // Null is returned only for a null jsonObject; every other path returns this same
        // instance, mutated in place.
        return this;
    }

    /**
     * Unpacks an event from JSONObject.
     *
     * @param jsonObject jsonObject.
     * @return the unpacked event.
     */
    public abstract TaboolaEvent extendedFromJson(JSONObject jsonObject);

    /**
     * Packs the event as JSONObject.
     *
     * @return the event as a JSONObject.
     */
    public JSONObject toJson() {
        JSONObject jsonResponse = new JSONObject();
        try {
            // The base type key is written first so extendedToJson can add to, or overwrite, the
            // same object it receives.
            jsonResponse.put(JSON_KEY_EVENT_TYPE, getType());
            // The subclass result replaces the local object, so a subclass returning a new
            // JSONObject drops the eventType already put here.
            jsonResponse = extendedToJson(jsonResponse);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }

        return jsonResponse;
    }

    /**
     * Packs the event as JSONObject.
     *
     * @return the event as a JSONObject.
     */
    public abstract JSONObject extendedToJson(JSONObject jsonObject) throws JSONException;

    @Override
    public String toString() {
        // toJson as written never returns null, so the "{}" branch only matters if an override of
        // toJson returns null.
        JSONObject json = toJson();
        if (json != null) {
            return json.toString();
        } else {
            return "{}";
        }
    }

    public interface SendEventCallback {
        void onSuccess();

        void onFailure();
    }
}
