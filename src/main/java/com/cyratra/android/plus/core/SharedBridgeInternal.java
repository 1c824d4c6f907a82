/*
 * Static bridge that hands a core provider or SdkPlusCore instance to the matching static setters
 * on TaboolaSdkPlus. It can also wipe the SDK's SharedPreferences files.
 */
package com.cyratra.android.plus.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedBridgeInternal {

    public static void setCoreProvider(ICoreProvider coreProvider) {
        TaboolaSdkPlus.setCoreProvider(coreProvider);
    }

    public static void setSdkPlusCore(SdkPlusCore sdkPlusCore) {
        TaboolaSdkPlus.setSdkPlusCore(sdkPlusCore);
    }

    /**
     * Clears eight named preference files. Objects already holding values read from them, such as
     * a live SdkPlusCore, keep those values.
     */
    public static void clearSdkCache(final Context context) {
        clearSharedPrefs(context, "com.cyratra.android.reader.SHARED_PREFERENCES_KEY");
        clearSharedPrefs(context, "com.cyratra.android.reader.EXCEPTION_PREFERENCES_KEY");
        clearSharedPrefs(context, "core_local_storage");
        clearSharedPrefs(context, "monitor_local_storage");
        clearSharedPrefs(context, "tb_notification_manager");
        clearSharedPrefs(context, "push_notifications_local_storage");
        clearSharedPrefs(context, "shared_local_storage");
        clearSharedPrefs(context, "SdkPlusExceptionHandler");
    }

    public static void clearSharedPrefs(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the file may still hold old data right after this returns.
        preferences.edit().clear().apply();
    }

}
