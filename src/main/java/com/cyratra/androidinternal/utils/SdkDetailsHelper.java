package com.cyratra.androidinternal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.cyratra.androidinternal.monitor.TBSimCodeChange;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of the device, the app and the SDK that requests and reports carry, and the scroll view
 * that a widget sits in.
 */
public class SdkDetailsHelper {
    private static final String TAG = SdkDetailsHelper.class.getSimpleName();
    /**
     * Sent as sdkVersion in SDK details and as sdk_version in exception reports.
     */
    public static final String SDK_VERSION = "2.10.0";
    /** The SIM country that the SDK monitor set for testing, or null. */
    private static String sSimCodeOverride;

    /** The nearest ancestor that scrolls vertically (ScrollView or NestedScrollView), or null. */
    public static View getParentScrollView(View view) {
        // Stops at the first parent that isn't a View. A HorizontalScrollView is not matched,
        // because it doesn't extend ScrollView.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                return (View) parent;
            }
        }
        return null;
    }

    /** A widget inside a scroll view gives up focus, so that it doesn't make the scroll view jump to it. */
    public static boolean shouldRemoveFocus(View view) {
        return getParentScrollView(view) != null;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String createSdkJsonString(Context context, String mediatedVia, String sdkType, boolean disableLocationCollection) {
        return createSdkDetailsJSON(context, mediatedVia, sdkType, disableLocationCollection).toString();
    }

    public static JSONObject createSdkDetailsJSON(Context context, String mediatedVia, String sdkType, boolean disableLocationCollection) {
        JSONObject details = new JSONObject();
        // A put that throws leaves only the fields before it. The object is returned all the same.
        try {
            details.put("sdkType", sdkType);
            details.put("sdkVersion", SDK_VERSION);
            details.put("mediatedVia", mediatedVia);
            details.put("os", "Android");
            details.put("osVersion", Build.VERSION.RELEASE);
            details.put("device", getDeviceName());
            details.put("appName", getApplicationName(context));
            details.put("appVersion", getAppVersion(context));
            details.put("packageName", context.getPackageName());
            details.put("carrier", getCarrier(context));
            // With location collection disabled, simCountry is left out rather than sent empty.
            if (!disableLocationCollection) {
                details.put("simCountry", getSimCountry(context));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "createSdkDetailsJSON: " + e.getMessage());
        }
        return details;
    }

    /** Takes the SIM country that the monitor's feature sets (none: the device's own). */
    public static void verifyIfNeededToChangeSimCode(TBSimCodeChange simCodeChange) {
        // A null feature clears the override, so the device's own SIM country applies again.
        sSimCodeOverride = simCodeChange == null ? null : simCodeChange.getSimCode();
    }

    public static String getDeviceName() {
        // Example: maker "Acme" with model "X1" gives "Acme X1", and model "Acme X1" stays "Acme
        // X1". The prefix check is case-sensitive.
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices with no telephony service give an empty string.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    private static String getSimCountry(Context context) {
        // The monitor's override wins over the device's SIM.
        if (sSimCodeOverride != null) {
            return sSimCodeOverride;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? "" : telephony.getSimCountryIso();
    }

    /** The package of the app that opens web links by default, or null. */
    public static String getDefaultBrowser(Context context) {
        // With several browsers and no default, Android resolves to its chooser, so the package
        // named is the system's, not a browser.
        ResolveInfo browser = context.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
        return browser == null || browser.activityInfo == null ? null : browser.activityInfo.packageName;
    }
}
