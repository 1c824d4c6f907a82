package com.cyratra.androidinternal.monitor;

import org.json.JSONObject;

/**
 * Monitor feature 4: whether the SDK's network calls go to the monitor.
 */
public class TBNetworkMonitoring extends TBSdkFeature {
    public final static int KEY = 4;
    private boolean shouldMonitor;

    public TBNetworkMonitoring() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonFeature) {
        // A missing value reads as false, so network monitoring stays off.
        shouldMonitor = jsonFeature.optBoolean("shouldMonitor");
    }

    public boolean isShouldMonitor() {
        return shouldMonitor;
    }
}
