package com.cyratra.androidinternal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The SDK monitor is a separate developer app; without it, monitoring stays off.
 */
public class MonitorUtils {
    public static final String SDK_MONITOR_PACKAGE = "com.cyratra.sdkmonitor";

    public static boolean isSdkMonitorInstalled(Context context) {
        try {
            // Throws NameNotFoundException when the app isn't installed, which is the only way
            // false comes back.
            context.getPackageManager().getPackageInfo(SDK_MONITOR_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
