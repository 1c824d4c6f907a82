/*
 * Checks a core config JSON element in two stages and parses it with the inherited Gson instance.
 * The first stage checks the root against CoreConfig's required keys; the second checks the
 * killSwitch object against KillSwitchConfig's.
 */
package com.cyratra.android.plus.core;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyratra.android.plus.common.BaseConfig;
import com.cyratra.android.plus.common.BaseConfigValidator;
import com.cyratra.android.plus.core.kill_switch.KillSwitchConfig;

class CoreConfigValidator extends BaseConfigValidator {
    private static final String TAG = CoreConfigValidator.class.getSimpleName();

    @Override
    public boolean isConfigValid (JsonElement configObject) {
        // Both stages must pass. The first one to fail logs which level was invalid and returns
        // false.
        if (!isObjectValid(configObject, CoreConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: core config is invalid");
            return false;
        }
        // Read once the check above has shown the element is a JSON object.
        JsonObject rootObject = configObject.getAsJsonObject();
        JsonElement killSwitchElement = rootObject.get(CoreConfig.KILL_SWITCH);

        if(!isObjectValid(killSwitchElement, KillSwitchConfig.getRequiredFields())) {
            Log.e(TAG, "isConfigValid: kill switch config is invalid");
            return false;
        }

        return true;
    }

    @Override
    public <T extends BaseConfig> T parseConfig(JsonElement configObject, Class<T> configClass) {
        // Always parses as CoreConfig, whatever class is asked for, and then casts. A configClass
        // that CoreConfig cannot be cast to throws ClassCastException.
        return configClass.cast(gson.fromJson(configObject, CoreConfig.class));
    }
}
