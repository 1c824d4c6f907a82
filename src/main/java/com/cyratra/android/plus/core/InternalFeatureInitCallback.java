package com.cyratra.android.plus.core;

/**
 * Hears whether a feature started.
 */
public interface InternalFeatureInitCallback {
    void onFeatureInitSuccessful();

    /**
     * This gets why the feature didn't start, for example an invalid config.
     */
    void onFeatureInitFailed(Throwable throwable);
}
