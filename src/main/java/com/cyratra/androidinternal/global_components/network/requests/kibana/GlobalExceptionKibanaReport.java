/*
 * Builds the JSON body of a Kibana report for one throwable in its constructor: the current ISO
 * 8601 time, the message, the full stack trace, the SDK and app versions, the package name, the OS
 * release and the device name. getJsonBody hands out that same object for sending.
 */
package com.cyratra.androidinternal.global_components.network.requests.kibana;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cyratra.androidinternal.utils.Logger;
import com.cyratra.androidinternal.utils.SdkDetailsHelper;
import com.cyratra.androidinternal.utils.network.KibanaUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Kibana document of an uncaught exception: when, where, and its stack trace.
 */
public class GlobalExceptionKibanaReport {
    private static final String TAG = GlobalExceptionKibanaReport.class.getSimpleName();
    private final JSONObject mJsonBody = new JSONObject();

    public GlobalExceptionKibanaReport(Context context, Throwable throwable) {
        try {
            // The puts are chained, so a JSONException stops at the failing key; the keys put
            // before it stay in the body.
            mJsonBody.put("timestamp", KibanaUtils.getISO8601currentTime())
                    .put("message", String.valueOf(throwable))
                    .put("stack_trace", Log.getStackTraceString(throwable))
                    .put("sdk_version", SdkDetailsHelper.SDK_VERSION)
                    .put("app", context.getPackageName())
                    .put("app_version", SdkDetailsHelper.getAppVersion(context))
                    .put("os_version", Build.VERSION.RELEASE)
                    .put("device", SdkDetailsHelper.getDeviceName());
        } catch (JSONException e) {
            // The error is only logged, so the constructor never throws JSON errors at the crash
            // handler that builds it.
            Logger.e(TAG, e.getMessage());
        }
    }

    public JSONObject getJsonBody() {
        // Returns the live object rather than a copy, so changes made by the caller show in later
        // reads.
        return mJsonBody;
    }
}
