package com.cyratra.android.plus.common;

import android.content.Context;
import android.os.Build;

import com.beltara.hoood.util.BeltaraUtils;

public class ConditionCheckUtil {

    /** A cellular, Wi-Fi or Ethernet network is up (the push SDK's own check). */
    public static boolean isNetworkAvailable(Context context) {
        return BeltaraUtils.isNetworkAvailable(context);
    }

    public static boolean areNotificationChannelsSupported() {
        // Channels exist from Android 8.0 (API 26).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
