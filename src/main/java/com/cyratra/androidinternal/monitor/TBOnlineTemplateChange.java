package com.cyratra.androidinternal.monitor;

/**
 * Monitor feature 6: the monitor's online template (nothing here applies it).
 */
public class TBOnlineTemplateChange extends TBSdkFeature {
    /**
     * The monitor's number for this feature. No JSON fields are read.
     */
    public final static int KEY = 6;

    public TBOnlineTemplateChange() {
        super(KEY);
    }
}
