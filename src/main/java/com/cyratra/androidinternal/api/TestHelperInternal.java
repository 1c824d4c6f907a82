package com.cyratra.androidinternal.api;

/**
 * Hooks for the SDK's own tests.
 */
public class TestHelperInternal {

    /**
     * Empty: TBPublisherApi only keeps and clears one.
     */
    public interface SdkEventsTestListener {
    }
}
