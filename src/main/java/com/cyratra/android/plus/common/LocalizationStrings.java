/*
 * Holds one locale's UI strings, read from a JSON array by the nested Gson adapter. Each array
 * element is parsed twice: once by reflection into the six typed fields, whose initial values stay
 * when a key is missing, and once into a flat string map. The full map is kept in mappingCache so
 * serialize writes each element back as it was read. The map from getLocalizationStringsMap drops
 * four of the standard keys, while push_notification_breaking_text and lang stay in it as well as
 * in their fields. The default* constants are fixed fallback texts and are not read from JSON.
 */
package com.cyratra.android.plus.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LocalizationStrings implements Serializable {
    private static final String ISO_COUNTRY = "iso_country";
    private static final String BREAKING = "push_notification_breaking_text";
    private static final String SPONSORED = "sponsored";
    private static final String LABEL_NOW = "label_now";
    private static final String NO_NETWORK_CONNECTION = "error_connection_not_available";
    private static final String LANGUAGE = "lang";

    private static final String defaultPushNotificationBreakingText = "Breaking";
    private static final String defaultReEngagementNotificationTitle = "We miss you";
    private static final String defaultReEngagementNotificationMessage = "We haven't seen you for a while, get updated on your latest news";
    private static final String defaultDestinationNotificationTitle = "Your daily read is ready";
    private static final String defaultDestinationNotificationMessage = "";
    private static final String defaultNotificationActionOpenText = "Open";
    private static final String defaultNotificationActionNextText = "Change";
    private static final String defaultNotificationActionReadMoreText = "Read More";


    /**
     * Each initializer in this group is the value kept when its key is absent from the JSON, since
     * Gson builds the object through the no-argument constructor before filling fields.
     */
    @SerializedName(ISO_COUNTRY)
    private String isoLanguage = "default";
    @SerializedName(SPONSORED)
    private String sponsored = "Sponsored";
    @SerializedName(BREAKING)
    private String breaking = "Breaking";
    @SerializedName(LABEL_NOW)
    private String nowLabel = "Now";
    @SerializedName(NO_NETWORK_CONNECTION)
    private String noNetworkConnection = "No internet connection to display page";
    @SerializedName(LANGUAGE)
    private String language = "en";

    /**
     * Strings other than the removed standard keys; it starts empty and stays empty if the element
     * can't be read as a flat string map.
     */
    private Map<String, String> mutableLocalizationStringsHashMap = new HashMap<>();
    /**
     * Copy of the element's complete key/value map, taken before the standard keys are removed;
     * null unless deserialize filled it.
     */
    private Map<String, String> mappingCache;

    public String getDefaultPushNotificationBreakingText() {
        return defaultPushNotificationBreakingText;
    }

    public static String getDefaultReEngagementNotificationTitle() {
        return defaultReEngagementNotificationTitle;
    }

    public static String getDefaultReEngagementNotificationMessage() {
        return defaultReEngagementNotificationMessage;
    }

    public static String getDefaultDestinationNotificationTitle() {
        return defaultDestinationNotificationTitle;
    }

    public static String getDefaultDestinationNotificationMessage() {
        return defaultDestinationNotificationMessage;
    }

    public String getDefaultNotificationActionOpenText() {
        return defaultNotificationActionOpenText;
    }

    public String getDefaultNotificationActionNextText() {
        return defaultNotificationActionNextText;
    }

    public String getDefaultNotificationActionReadMoreText() {
        return defaultNotificationActionReadMoreText;
    }

    public String getBreaking() {
        return breaking;
    }

    public String getIsoLanguage() {
        return isoLanguage;
    }

    /**
     * Returns the map itself, not a copy, so changes a caller makes show up in later calls.
     */
    public Map<String, String> getLocalizationStringsMap() {
        return mutableLocalizationStringsHashMap;
    }

    private void setMutableLocalizationStringsHashMap(Map<String, String> mutableLocalizationStringsHashMap) {
        this.mutableLocalizationStringsHashMap = mutableLocalizationStringsHashMap;
    }

    public String getLanguage() {
        return language;
    }

    public String getNoNetworkConnection() {
        return noNetworkConnection;
    }

    public String getNowLabel() {
        return nowLabel;
    }

    public String getSponsored() {
        return sponsored;
    }

    /**
     * Json adapter for deserializing and serializing LocalizationStrings using custom logic.
     * Keeps all keys except the immutable standard ones in a map, the predefined fields are filled by Gson.
     */
    public static class LocalizationStringsJsonAdapter
            implements JsonDeserializer<ArrayList<LocalizationStrings>>, JsonSerializer<ArrayList<LocalizationStrings>> {
        @Override
        public ArrayList<LocalizationStrings> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            ArrayList<LocalizationStrings> localizationStrings = new ArrayList<>();
            // A plain Gson is used, so each element goes through field reflection and not through
            // this adapter again.
            Gson gson = new Gson();

            for (JsonElement jsonElement : json.getAsJsonArray()) {
                LocalizationStrings localization = gson.fromJson(jsonElement, LocalizationStrings.class);
                Type mapType = new TypeToken<Map<String, String>>() {}.getType();
                final ArrayList<String> immutableStandardKeys = new ArrayList<>(
                        Arrays.asList(ISO_COUNTRY, SPONSORED, LABEL_NOW, NO_NETWORK_CONNECTION));
                try {
                    // Numbers and booleans are read as their text; a nested object or array makes
                    // this throw. The object is still added, but with an empty map and a null
                    // mappingCache.
                    Map<String, String> stringsMap = gson.fromJson(jsonElement, mapType);
                    // Copied before removeImmutableKeys runs so the cache keeps the standard keys.
                    // Example: {"iso_country":"us","lang":"es","x":"y"} sets isoLanguage to us and
                    // language to es, caches all three pairs, and leaves {"lang":"es","x":"y"} as
                    // the mutable map.
                    localization.mappingCache = new HashMap<>(stringsMap);
                    removeImmutableKeys(immutableStandardKeys, stringsMap);
                    localization.setMutableLocalizationStringsHashMap(stringsMap);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                localizationStrings.add(localization);
            }
            return localizationStrings;
        }

        /**
         * Removing a key that is not present does nothing, so elements lacking these keys pass
         * through unchanged.
         */
        private void removeImmutableKeys(final ArrayList<String> immutableKeys, Map<String, String> stringsMap) {
            for (String immutableKey : immutableKeys) {
                stringsMap.remove(immutableKey);
            }
        }

        @Override
        public JsonElement serialize(ArrayList<LocalizationStrings> src, Type typeOfSrc, JsonSerializationContext context) {
            try {
                Gson gson = new Gson();
                // getRawType yields plain Map, so each cache is written out from its runtime
                // contents.
                Type mapType = new TypeToken<Map<String, String>>() {
                }.getRawType();

                JsonArray jsonArray = new JsonArray();
                for (LocalizationStrings localizationStrings : src) {
                    // Writes the cached raw map rather than the typed fields, so an element comes
                    // back out with the same pairs it was read with.
                    jsonArray.add(gson.toJsonTree(localizationStrings.mappingCache, mapType));
                }
                return jsonArray;
            } catch (Exception e) {
                e.printStackTrace();
                return new JsonArray();
            }
        }
    }
}
