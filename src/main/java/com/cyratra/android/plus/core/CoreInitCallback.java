package com.cyratra.android.plus.core;

/**
 * Hears whether SDK+'s core started.
 */
public interface CoreInitCallback {
    /**
     * This gets the started core. With TaboolaSdkPlus, push setup has already run.
     */
    void onCoreInitSuccessful(SdkPlusCore sdkPlusCore);

    void onCoreInitFailed(Throwable throwable);
}
