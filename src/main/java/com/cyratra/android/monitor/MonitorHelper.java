package com.cyratra.android.monitor;

import android.content.Context;

/**
 * SDK+'s link to the SDK monitor (a separate developer app); SDK+ only keeps it.
 */
public class MonitorHelper {

    /**
     * The context argument is accepted but not stored.
     */
    public MonitorHelper(Context context) {
    }
}
