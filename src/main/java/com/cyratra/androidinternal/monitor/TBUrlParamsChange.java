package com.cyratra.androidinternal.monitor;

/**
 * Monitor feature 3: the monitor's request parameters (nothing here applies them).
 */
public class TBUrlParamsChange extends TBSdkFeature {
    /**
     * The monitor's number for this feature. No JSON fields are read.
     */
    public final static int KEY = 3;

    public TBUrlParamsChange() {
        super(KEY);
    }
}
