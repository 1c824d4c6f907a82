package com.cyratra.android.plus.common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Checks that a part of the remote config has the keys it needs, and reads it.
 */
public abstract class BaseConfigValidator {
    protected Gson gson = new Gson();

    public abstract boolean isConfigValid(JsonElement config);

    /** The config given as JSON text; text that isn't JSON throws. */
    public boolean isConfigValid(String config) {
        return isConfigValid(JsonParser.parseString(config));
    }

    public abstract <T extends BaseConfig> T parseConfig(JsonElement config, Class<T> configClass);

    /** True for an object that has every required key. */
    protected boolean isObjectValid(JsonElement element, ArrayList<String> requiredFields) {
        // null, JsonNull, arrays and primitives all fail.
        if (element == null || !element.isJsonObject()) {
            return false;
        }
        JsonObject object = element.getAsJsonObject();
        for (String field : requiredFields) {
            // has() only checks presence, so a key holding JSON null passes. An empty list accepts
            // any object.
            if (!object.has(field)) {
                return false;
            }
        }
        return true;
    }
}
