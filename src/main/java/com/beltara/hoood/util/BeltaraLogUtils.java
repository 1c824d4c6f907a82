/*
 * Static wrappers that forward each level straight to android.util.Log with the caller's tag,
 * adding no filtering or formatting.
 */
package com.beltara.hoood.util;

import android.util.Log;

/**
 * The SDK's log: every message goes to android.util.Log under the caller's tag.
 */
public class BeltaraLogUtils {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Log.e appends the throwable's stack trace to the logged message.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
