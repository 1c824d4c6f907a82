/*
 * Reads the IAB consent values that a CMP writes to the default shared preferences, with one
 * getter per key for TCF v1 and v2. Each call reads the preferences again, and nothing is cached.
 */
package com.cyratra.androidinternal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The GDPR consent that the app's CMP stores in its default preferences, under the IAB keys of
 * TCF v1 and v2.
 */
public class GDPRUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getCmpPresentValue(Context context) {
        return prefs(context).getBoolean("IABConsent_CMPPresent", false);
    }

    public static boolean isSubjectToGdpr(Context context) {
        // Version 1 stores this flag as a string: only "1" counts as subject, and a missing key or
        // "0" gives false.
        return "1".equals(prefs(context).getString("IABConsent_SubjectToGDPR", null));
    }

    public static String getConsentString(Context context) {
        return prefs(context).getString("IABConsent_ConsentString", "");
    }

    public static boolean getCmpPresentValueV2(Context context) {
        // A CMP id above 0 means a CMP is present; a missing key falls back to 0, which gives
        // false.
        return prefs(context).getInt("IABTCF_CmpSdkID", 0) > 0;
    }

    public static boolean isSubjectToGdprV2(Context context) {
        // Version 2 stores this flag as an int: any value other than 1, or a missing key, gives
        // false.
        return prefs(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    public static String getConsentStringV2(Context context) {
        return prefs(context).getString("IABTCF_TCString", "");
    }
}
