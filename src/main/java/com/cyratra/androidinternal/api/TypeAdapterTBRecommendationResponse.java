/*
 * Turns a recommendations JSON string into a TBRecommendationsResponse. The top-level "session"
 * key, matched ignoring case, becomes the session, and every other key is parsed as a TBPlacement
 * by a Gson that reads only @Expose fields. Items nested in placements go through
 * RecommendationItemAdapter, which stamps the publisher id, groups tracking pixels by event,
 * strips keys according to the TaboolaApi instance's raw-data flags and copies the remaining keys
 * into a string map. Each item then gets a back-reference to its placement, and any exception
 * during the parse is logged and turns into a null result.
 */
package com.cyratra.androidinternal.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.cyratra.androidinternal.utils.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeAdapterTBRecommendationResponse {

    private static final String URL = "url";
    private static final String ID = "id";
    private static final String THUMBNAIL = "thumbnail";
    private static final String DESCRIPTION = "description";
    private static final String NAME = "name";
    private static final String BRANDING = "branding";
    private static final String ORIGIN = "origin";
    private static final String SESSION = "session";
    private static final String PIXELS = "pixels";
    private static final String TAG = "TypeAdapterTBRecommendationResponse";

    /**
     * Returns null rather than throwing, e.g. for malformed text or a top-level value that is not
     * an object, since getAsJsonObject then fails inside the try.
     */
    public TBRecommendationsResponse deserializeTBRecommendationsResponse(String publisherId, String json) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(json);
            RecommendationResponseAdapter adapter = new RecommendationResponseAdapter(publisherId);
            return adapter.deserialize(jsonElement);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static class RecommendationResponseAdapter {

        private Gson mGson;
        private final String mPublisherId;

        public RecommendationResponseAdapter(String publisherId) {
            mPublisherId = publisherId;
            // Registering the item adapter here means every TBRecommendationItem nested inside a
            // placement is built by RecommendationItemAdapter rather than by plain reflection.
            mGson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(TBRecommendationItem.class, new RecommendationItemAdapter(publisherId))
                    .create();
        }

        /**
         * Placements are keyed by their JSON key in a HashMap, so the response's key order is not
         * kept; a non-primitive session value makes getAsString throw, which the caller turns into
         * null.
         */
        public TBRecommendationsResponse deserialize(JsonElement json) {
            Logger.d("TaboolaApi", "response json : " + json);
            TBRecommendationsResponse recommendationsResponse = new TBRecommendationsResponse();
            Map<String, TBPlacement> placements = new HashMap<>();

            JsonObject jsonObject = json.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(TypeAdapterTBRecommendationResponse.SESSION)) {
                    recommendationsResponse.setSession(entry.getValue().getAsString());
                } else {
                    TBPlacement tbPlacement = mGson.fromJson(entry.getValue(), TBPlacement.class);
                    tbPlacement.setPublisherId(mPublisherId);
                    // The placement link is set here, after Gson finishes, because the item
                    // adapter builds items without access to their enclosing placement.
                    for (TBRecommendationItem recommendationItem : tbPlacement.getItems()) {
                        recommendationItem.setPlacement(tbPlacement);
                    }
                    placements.put(entry.getKey(), tbPlacement);
                }
            }
            recommendationsResponse.setPlacementsMap(placements);
            return recommendationsResponse;
        }
    }

    private static class RecommendationItemAdapter implements JsonDeserializer<TBRecommendationItem> {

        private Gson mGson;
        private final String mPublisherId;
        /**
         * Held weakly so the adapter does not keep the API instance alive; it is looked up again
         * whenever the reference is empty.
         */
        private WeakReference<TBPublisherApi> mTBPublisherApiRef;

        RecommendationItemAdapter(String publisherId) {
            mPublisherId = publisherId;
            mGson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }

        @Override
        public TBRecommendationItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            TBRecommendationItem tbRecommendationItem = mGson.fromJson(json, TBRecommendationItem.class);
            tbRecommendationItem.setPublisherId(mPublisherId);
            JsonObject object = json.getAsJsonObject();
            // Resolved lazily on the first item and refreshed if the instance has been collected
            // since.
            if (mTBPublisherApiRef == null || mTBPublisherApiRef.get() == null) {
                mTBPublisherApiRef = new WeakReference<>(TaboolaApi.getInstance(mPublisherId));
            }

            JsonArray pixels = object.getAsJsonArray(PIXELS);
            // When an item has no pixels array, its tracking pixel map is never set.
            if (pixels != null) {
                try {
                    HashMap<String, List<String>> trackingPixelMap = new HashMap<>();
                    // Groups URLs by event; e.g. pixels with events click, click, visible and URLs
                    // a, b, c give {click: [a, b], visible: [c]}.
                    for (JsonElement jsonElement : pixels) {
                        final TBTrackingPixel pixel = mGson.fromJson(jsonElement, TBTrackingPixel.class);
                        List<String> urls;
                        if (trackingPixelMap.containsKey(pixel.getEvent())) {
                            urls = trackingPixelMap.get(pixel.getEvent());
                            urls.add(pixel.getUrl());
                            trackingPixelMap.put(pixel.getEvent(), urls);
                        } else {
                            // A new mutable list is started for an unseen event so later pixels
                            // with the same event can append to it.
                            List<String> list = new ArrayList<String>() {
                                {
                                    add(pixel.getUrl());
                                }
                            };
                            trackingPixelMap.put(pixel.getEvent(), list);
                        }
                    }
                    tbRecommendationItem.setTrackingPixelMap(trackingPixelMap);
                } catch (Exception e) {
                    Logger.e("TaboolaApi", "TBRecommendationItem deserialize error: " + e.getLocalizedMessage());
                }
            }

            // These removals edit the parsed JSON object itself and run after Gson and the pixel
            // loop have read it, so they only decide what reaches the extra data map below.
            boolean enabledFullRawDataResponse = mTBPublisherApiRef.get().isEnabledFullRawDataResponse();
            // Without full raw data, origin, url, id and pixels are always kept out of the extra
            // map.
            if (!enabledFullRawDataResponse) {
                Set<String> hiddenKeys = new HashSet<>();
                hiddenKeys.add(TypeAdapterTBRecommendationResponse.ORIGIN);
                hiddenKeys.add(TypeAdapterTBRecommendationResponse.URL);
                hiddenKeys.add(TypeAdapterTBRecommendationResponse.ID);
                hiddenKeys.add(TypeAdapterTBRecommendationResponse.PIXELS);
                for (String hiddenKey : hiddenKeys) {
                    object.remove(hiddenKey);
                }
            }

            // With raw or full raw data enabled, thumbnail, description, name and branding stay in
            // the extra map; otherwise they are removed, except that thumbnail is kept when image
            // loading is overridden.
            if (mTBPublisherApiRef.get().isEnabledRawDataResponse() || enabledFullRawDataResponse) {
                //no need to remove fields, all allowed fields are placed in "extraDataMap".
            } else {
                Set<String> hiddenKeys = new HashSet<>();
                if (!mTBPublisherApiRef.get().isOverrideImageLoad()) {
                    hiddenKeys.add(TypeAdapterTBRecommendationResponse.THUMBNAIL);
                }
                hiddenKeys.add(TypeAdapterTBRecommendationResponse.DESCRIPTION);
                hiddenKeys.add(TypeAdapterTBRecommendationResponse.NAME);
                hiddenKeys.add(TypeAdapterTBRecommendationResponse.BRANDING);
                for (String hiddenKey : hiddenKeys) {
                    object.remove(hiddenKey);
                }
            }

            // Primitives are stored through getAsString, so the number 3 becomes "3" and true
            // becomes "true", while objects and arrays are stored as their JSON text; JSON null
            // falls through to the error log and is skipped.
            HashMap<String, String> extra = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if (value == null) {
                    Log.d(TAG, "Deserialize: " + "Value is null.");
                    continue;
                }
                if (value.isJsonPrimitive()) {
                    extra.put(entry.getKey(), value.getAsString());
                } else if (value.isJsonObject() || value.isJsonArray()) {
                    extra.put(entry.getKey(), value.toString()); // Keep it as JSON string.
                } else {
                    Logger.e(TAG, "Deserialize: " + "Unrecognized value in recommendations response json.");
                }
            }
            tbRecommendationItem.setExtraDataMap(extra);
            return tbRecommendationItem;
        }
    }

}
