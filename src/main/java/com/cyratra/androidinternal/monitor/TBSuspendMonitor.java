/*
 * Monitor feature with key 2 that carries one flag, whether monitoring is suspended; the flag is
 * read from the feature JSON or set directly.
 */
package com.cyratra.androidinternal.monitor;

import org.json.JSONObject;

/**
 * Monitor feature 2: whether monitoring is suspended.
 */
public class TBSuspendMonitor extends TBSdkFeature {
    public final static int KEY = 2;
    private boolean shouldSuspend;

    public TBSuspendMonitor() {
        super(KEY);
    }

    @Override
    protected void initFromJSON(JSONObject jsonFeature) {
        // optBoolean gives false when "shouldSuspend" is missing or can't be read as a boolean, so
        // by default monitoring is not suspended.
        shouldSuspend = jsonFeature.optBoolean("shouldSuspend");
    }

    public void setShouldSuspend(boolean shouldSuspend) {
        this.shouldSuspend = shouldSuspend;
    }

    public boolean isShouldSuspend() {
        return shouldSuspend;
    }
}
