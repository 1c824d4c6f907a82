package com.cyratra.androidinternal.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The IAB US privacy (CCPA) string: as the app's CMP stores it, and as a publisher passes it.
 */
public class CcpaUtil {
    private static final String IAB_US_PRIVACY_STRING = "IABUSPrivacy_String";

    /** The string when it has the US privacy form (version 1, then Y, N or - three times), else "". */
    public static String validateAndReturnCcpaValue(String value) {
        // Example: "1YNN" and "1---" pass. "1yn-", "1YN" and null all give an empty string.
        return value != null && value.matches("1[YN-]{3}") ? value : "";
    }

    public static String getAppPrivacyString(Context context) {
        // A missing key reads as null and so gives an empty string.
        return validateAndReturnCcpaValue(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(IAB_US_PRIVACY_STRING, null));
    }
}
