/*
 * Validates and parses the top-level SDK+ config JSON for the shared base validator flow. A config
 * counts as valid only when isObjectValid accepts the fields from SdkPlusConfig.getRequiredFields.
 * Parsing always decodes into SdkPlusConfig with the inherited gson and casts to the requested
 * class. If clazz is not SdkPlusConfig or a supertype, Class.cast throws ClassCastException.
 */
package com.cyratra.android.plus.core;

import android.util.Log;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;

class SdkPlusConfigValidator extends BaseConfigValidator {

    private static final String TAG = SdkPlusConfigValidator.class.getSimpleName();

    @Override
    public boolean isConfigValid(JsonElement configAsJsonElement) {
        if (!isObjectValid(configAsJsonElement, SdkPlusConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: Sdk Plus config is invalid, core config is missing");
            return false;
        }
        return true;
    }

    @Override
    public <T extends BaseConfig> T parseConfig(JsonElement configAsJsonElement, Class<T> clazz) {
        return clazz.cast(gson.fromJson(configAsJsonElement, SdkPlusConfig.class));
    }
}
