/*
 * Builds a new map on every call, holding a User-Agent with the SDK version and Android release,
 * and a JSON content type, so each request can change its copy freely.
 */
package com.cyratra.androidinternal.api;

import android.os.Build;

import com.cyratra.androidinternal.utils.SdkDetailsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers that every request of the SDK carries.
 */
class HeadersManager {


    Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Taboola Android SDK " + SdkDetailsHelper.SDK_VERSION + " (Android " + Build.VERSION.RELEASE + ")");
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
