/*
 * Validates a push-notifications JSON object at three nesting levels against each level's
 * required-key list, logging and returning false at the first level that fails. parseConfig then
 * turns the JSON into a PushNotificationsConfig using the base class's Gson instance.
 */
package com.cyratra.android.plus.notifications.push;

import android.util.Log;

import com.google.gson.JsonElement;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;

class PushNotificationsConfigValidator extends BaseConfigValidator {

    private final static String TAG = PushNotificationsConfigValidator.class.getSimpleName();

    @Override
    public boolean isConfigValid(JsonElement configElement) {
        // getAsJsonObject throws if the element is not a JSON object, so a non-object config fails
        // here rather than returning false.
        JsonElement pushNotificationsElement = configElement.getAsJsonObject();
        JsonElement pushNotificationsLayoutElement = pushNotificationsElement.getAsJsonObject().get(PushNotificationsConfig.PUSH_NOTIFICATIONS_LAYOUT);
        // Nested elements are looked up before any check runs; a missing layout makes both later
        // elements null, and those nulls are what isObjectValid receives.
        JsonElement layoutSpecificPropertiesElement = pushNotificationsLayoutElement != null ? pushNotificationsLayoutElement.getAsJsonObject().get(PushNotificationsConfig.PushNotificationsLayout.LAYOUT_SPECIFIC_PROPERTIES) : null;

        // Checks run from the outside in and each returns early, so at most one error line is
        // logged.
        if (!isObjectValid(pushNotificationsElement, PushNotificationsConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: push notifications config is invalid");
            return false;
        }

        if (!isObjectValid(pushNotificationsLayoutElement, PushNotificationsConfig.PushNotificationsLayout.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: push notifications layout config is invalid");
            return false;
        }

        if (!isObjectValid(layoutSpecificPropertiesElement, PushNotificationsConfig.LayoutSpecificConfigs.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: push notifications layout specific config is invalid");
            return false;
        }

        return true;
    }

    @Override
    public <T extends BaseConfig> T parseConfig(JsonElement json, Class<T> configClass) {
        // Always parses a PushNotificationsConfig whatever configClass asks for; the cast throws
        // ClassCastException if configClass cannot hold that type.
        return configClass.cast(gson.fromJson(json, PushNotificationsConfig.class));
    }
}
