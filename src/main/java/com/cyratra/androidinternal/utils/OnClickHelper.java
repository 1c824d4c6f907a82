/*
 * Checks whether any installed app that handles web links also offers the Custom Tabs service,
 * which decides whether clicked links open in a Custom Tab.
 */
package com.cyratra.androidinternal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class OnClickHelper {
    private static final String CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    /** True when a browser on the device offers Custom Tabs. */
    public static boolean areChromeCustomTabsSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Lists every activity that can view an http url, not just the default browser.
        List<ResolveInfo> browsers =
                packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        for (ResolveInfo browser : browsers) {
            // Asks each browser's own package for the service; the first one that resolves is
            // enough.
            Intent service = new Intent(CUSTOM_TABS_SERVICE).setPackage(browser.activityInfo.packageName);
            if (packageManager.resolveService(service, 0) != null) {
                return true;
            }
        }
        // No browser, or no browser with the service, gives false.
        return false;
    }
}
