package com.cyratra.androidinternal.monitor;

/**
 * Monitor feature 7: the monitor's widget layout (nothing here applies it).
 */
public class TBWidgetLayoutParamsChange extends TBSdkFeature {
    /**
     * The monitor's number for this feature. No JSON fields are read.
     */
    public final static int KEY = 7;

    public TBWidgetLayoutParamsChange() {
        super(KEY);
    }
}
