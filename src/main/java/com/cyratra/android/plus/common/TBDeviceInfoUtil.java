package com.cyratra.android.plus.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class TBDeviceInfoUtil {

    /** Whether the device is locked, or null when that can't be told. */
    public static Boolean isDeviceLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Null when the keyguard service is unavailable, which is why the result is a Boolean.
        return keyguard == null ? null : keyguard.isKeyguardLocked();
    }

    /** The SIM's country (upper case, e.g. "RO"), read once and kept; "" without a SIM. */
    public static String getSimCountry(SharedLocalStorage sharedLocalStorage, Context context) {
        String simCountry = sharedLocalStorage.getSimCountry();
        // Only a non-empty stored value is reused.
        if (TextUtils.isEmpty(simCountry)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Locale.ROOT keeps the upper-casing independent of the device's language.
            simCountry = telephony == null || telephony.getSimCountryIso() == null ? "" : telephony.getSimCountryIso().toUpperCase(Locale.ROOT);
            // An empty result is not stored, so a SIM inserted later is still detected.
            if (!simCountry.isEmpty()) {
                sharedLocalStorage.setSimCountry(simCountry);
            }
        }
        return simCountry;
    }
}
