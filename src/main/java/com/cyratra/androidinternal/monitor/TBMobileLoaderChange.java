package com.cyratra.androidinternal.monitor;

/**
 * Monitor feature 1: the monitor's own mobile loader for web placements (nothing here applies it).
 */
public class TBMobileLoaderChange extends TBSdkFeature {
    /**
     * The monitor's number for this feature. No JSON fields are read.
     */
    public final static int KEY = 1;

    public TBMobileLoaderChange() {
        super(KEY);
    }
}
