/*
 * Filters messages sent to Android's Log by a static minimum level and, separately, mirrors every
 * message to a MonitorManager when one is set. Monitor forwarding ignores sCurrentLogLevel, so
 * even verbose messages reach the monitor. All state is static and shared across the process. Once
 * setSdkMonitorLevelActive has run, every later setLogLevel call is clamped to at most DEBUG.
 */
package com.cyratra.androidinternal.utils;

import android.util.Log;

import androidx.annotation.IntDef;

import com.cyratra.androidinternal.MonitorManager;

public class Logger {

    public static final int VERBOSE = 2;
    public static final int DEBUG   = 3;
    public static final int INFO    = 4;
    public static final int WARN    = 5;
    public static final int ERROR   = 6;

    /** The log levels, as setLogLevel takes them. */
    @IntDef({VERBOSE, DEBUG, INFO, WARN, ERROR})
    public @interface LogLevel {
    }

    /**
     * Lower numbers let more through; the default ERROR lets only e() reach logcat.
     */
    private static int sCurrentLogLevel = ERROR;
    private static boolean sSdkMonitorLogLevel;
    private static MonitorManager sSdkMonitorManager;

    public static void setSdkMonitorLevelActive() {
        sSdkMonitorLogLevel = true;
        // Example: from ERROR (6), min(3, 6) gives DEBUG, so d, i, w and e all print; a level
        // already at VERBOSE (2) stays 2.
        setLogLevel(Math.min(DEBUG, sCurrentLogLevel));
    }

    public static void setLogLevel(int level) {
        if (sSdkMonitorLogLevel) {
            // For example setLogLevel(ERROR) while monitoring is active stores DEBUG (3).
            sCurrentLogLevel = Math.min(DEBUG, level);
        } else {
            sCurrentLogLevel = level;
        }
    }

    public static void e(String tag, String msg) {
        if (sCurrentLogLevel <= ERROR) {
            Log.e(tag, msg);
        }
        if (sSdkMonitorManager !=null) {
            monitorLog("E", tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sCurrentLogLevel <= ERROR) {
            // Logcat gets only tr's message, while the monitor below gets tr.toString(), which
            // also names the exception class; tr must be non-null.
            Log.e(tag, msg + ": " + tr.getMessage());
        }
        if (sSdkMonitorManager !=null) {
            monitorLog("E", tag, msg + " "+tr.toString());
        }
    }

    public static void w(String tag, String msg) {
        if (sCurrentLogLevel <= WARN) {
            Log.w(tag, msg);
        }
        if (sSdkMonitorManager !=null) {
            monitorLog("W", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sCurrentLogLevel <= INFO) {
            Log.i(tag, msg);
        }
        if (sSdkMonitorManager !=null) {
            monitorLog("I", tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sCurrentLogLevel <= DEBUG) {
            Log.d(tag, msg);
        }
        if (sSdkMonitorManager !=null) {
            monitorLog("D", tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (sCurrentLogLevel <= VERBOSE) {
            Log.v(tag, msg);
        }
        if (sSdkMonitorManager !=null) {
            monitorLog("V", tag, msg);
        }
    }

    private static void monitorLog(String level, String tag, String msg) {
        // Each line reads as epoch milliseconds, a space, the level letter, a slash, the tag, a
        // colon and the message, ending in a newline.
        sSdkMonitorManager.sendLogMessage(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
    }

    public static int getLogLevel() {
        return sCurrentLogLevel;
    }

    public static void setSdkMonitorManager(MonitorManager monitorManager) {
        sSdkMonitorManager = monitorManager;
    }
}
